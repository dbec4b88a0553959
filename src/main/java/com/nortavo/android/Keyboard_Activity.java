/*
 * Provides an on-screen number pad for entering a code of up to five digits, with no leading zero.
 * The digit buttons append to a field the system keyboard cannot edit, and the back button removes
 * the last character. Search checks the text, stores it in ConnectionTool.searching_code and/or
 * returns it as returnCode, depending on the fromClass extra, then finishes. Close finishes
 * without returning a code.
 */
package com.nortavo.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class Keyboard_Activity extends Activity {

	ImageView keyboard_btn1, keyboard_btn2, keyboard_btn3, keyboard_btn4,
			keyboard_btn5, keyboard_btn6, keyboard_btn7, keyboard_btn8,
			keyboard_btn9, keyboard_btn0, keyboard_btn_back, keyboard_btn_search,btn_close;
	EditText search_code;
	String fromClass;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keyboard);
		intent = getIntent();
		fromClass = intent.getStringExtra("fromClass");

		search_code = (EditText) findViewById(R.id.search_code);

		keyboard_btn1 = (ImageView) findViewById(R.id.keyboard_btn1);
		keyboard_btn2 = (ImageView) findViewById(R.id.keyboard_btn2);
		keyboard_btn3 = (ImageView) findViewById(R.id.keyboard_btn3);
		keyboard_btn4 = (ImageView) findViewById(R.id.keyboard_btn4);
		keyboard_btn5 = (ImageView) findViewById(R.id.keyboard_btn5);
		keyboard_btn6 = (ImageView) findViewById(R.id.keyboard_btn6);
		keyboard_btn7 = (ImageView) findViewById(R.id.keyboard_btn7);
		keyboard_btn8 = (ImageView) findViewById(R.id.keyboard_btn8);
		keyboard_btn9 = (ImageView) findViewById(R.id.keyboard_btn9);
		keyboard_btn0 = (ImageView) findViewById(R.id.keyboard_btn0);

		keyboard_btn_back = (ImageView) findViewById(R.id.keyboard_btn_back);
		keyboard_btn_search = (ImageView) findViewById(R.id.keyboard_btn_search);
		btn_close = (ImageView) findViewById(R.id.btn_close);
		// The array index equals each button's digit, and the click listener captures that index
		// as the digit to append.
		ImageView[] numbtn = { keyboard_btn0, keyboard_btn1, keyboard_btn2,
				keyboard_btn3, keyboard_btn4, keyboard_btn5, keyboard_btn6,
				keyboard_btn7, keyboard_btn8, keyboard_btn9 };

		// TYPE_NULL keeps the system keyboard from editing the field, so only these buttons change
		// it.
		search_code.setInputType(InputType.TYPE_NULL);

		for (int i = 0; i < numbtn.length; i++) {

			final int j = i;
			numbtn[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Digits are added only while the text is shorter than five characters. A
					// leading zero is cleared at once, so pressing 0 on an empty field leaves it
					// empty, while pressing 1 then 0 gives 10.
					if (search_code.getText().length() < 5) {
						search_code.append(String.valueOf(j));
						if (search_code.getText().toString().startsWith("0")) {
							search_code.setText("");
						}
					}
				}
			});
		}

		keyboard_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the last character; an empty field is left unchanged.
				if (search_code.length() > 0) {
					search_code
							.setText(search_code.getText().toString()
									.substring(0, search_code.length() - 1));
					search_code.clearFocus();
				}
			}
		});

		keyboard_btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order: empty text, text that does not parse as a long, then a
				// leading zero. Each failure shows a toast and returns nothing.
				if (search_code.length() <= 0) {
					Toast.makeText(
							Keyboard_Activity.this,
							getResources().getString(
									R.string.keyboard_emptycode),
							Toast.LENGTH_SHORT).show();
				} else {
					boolean error = false;
					try {
						Long.parseLong(search_code.getText().toString());
					} catch (Exception e) {
						error = true;
					}
					if (error) {
						Toast.makeText(
								Keyboard_Activity.this,
								getResources().getString(
										R.string.keyboard_errorcode),
								Toast.LENGTH_SHORT).show();

					} else {
						if (search_code.getText().toString().startsWith("0")) {

							Toast.makeText(
									Keyboard_Activity.this,
									getResources().getString(
											R.string.keyboard_errorcode),
									Toast.LENGTH_SHORT).show();
						} else {

							// When fromClass is set, the code goes to
							// ConnectionTool.searching_code only for QuoteMain_Flip or Queue,
							// ignoring case, but is always added as returnCode. When fromClass is
							// null, the code only goes to searching_code.
							if (fromClass != null) {
								if (fromClass.equalsIgnoreCase("QuoteMain_Flip")) {
									ConnectionTool.searching_code = search_code
											.getText().toString();
								}
								if (fromClass.equalsIgnoreCase("Queue")) {
									ConnectionTool.searching_code = search_code
											.getText().toString();
								}

								intent.putExtra("returnCode", search_code
										.getText().toString());
							} else {
								ConnectionTool.searching_code = search_code
										.getText().toString();
							}
							// The launching intent itself is returned, so the result also carries
							// the caller's own extras, such as fromClass.
							setResult(Activity.RESULT_OK, intent);
							finish();
						}

					}
				}

			}
		});
		
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This finishes without setResult, so the caller receives the default
				// RESULT_CANCELED.
				finish();
			}
		});
		
	
	}
}
