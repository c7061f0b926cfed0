package com.melnovex.daiwa.food.activity;

import androidx.appcompat.app.AppCompatActivity;

public class Promotion extends AppCompatActivity {
}
