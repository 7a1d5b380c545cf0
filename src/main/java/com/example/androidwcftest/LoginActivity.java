/*
 * Collects the four text fields when the sign-in button is clicked and starts MainActivity with
 * userId, userPw and baseUrl. baseUrl joins the http scheme, the server address and the port, with
 * a colon before the port. The inputs are not checked, so empty fields still start the activity.
 */
package com.example.androidwcftest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

/**
 * 登录界面：输入服务器地址、端口、用户名和密码后进入阅卷
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findViewById(R.id.btnLogin).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				intent.putExtra("userId", text(R.id.txtUser));
				intent.putExtra("userPw", text(R.id.txtPass));
				intent.putExtra("baseUrl", "http://" + text(R.id.txtServerIP) + ":" + text(R.id.txtServerPort));
				startActivity(intent);
			}
		});
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}
}
