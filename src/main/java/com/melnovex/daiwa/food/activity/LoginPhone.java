package com.melnovex.daiwa.food.activity;

import androidx.appcompat.app.AppCompatActivity;

public class LoginPhone extends AppCompatActivity {
}
