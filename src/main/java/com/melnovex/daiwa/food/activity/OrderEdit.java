package com.melnovex.daiwa.food.activity;

import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.melnovex.daiwa.food.model.OrderEditModel;
import com.melnovex.daiwa.food.model.OrderProduct;

import java.util.ArrayList;

public class OrderEdit extends AppCompatActivity {
    public static ArrayList<OrderEditModel> arrayAllList = new ArrayList<>();
    public static ArrayList<OrderProduct> arraylist_orderProduct = new ArrayList<>();
    public static EditText inputSearch;
}
