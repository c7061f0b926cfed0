package com.melnovex.daiwa.food.activity;

import androidx.appcompat.app.AppCompatActivity;

public class TacValidation extends AppCompatActivity {
}
