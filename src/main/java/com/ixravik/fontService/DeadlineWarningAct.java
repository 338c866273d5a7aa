package com.ixravik.fontService;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixravik.ui.MainView;
import com.ixravik.ui.R;

/**
 * 字体期限提醒界面：续费时打开字体商店的购买对话框
 */
public class DeadlineWarningAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.warning);
		final int fontId = getIntent().getIntExtra(DeadLineWarningBro.EXTRA_FONTID, 0);
		boolean outdate = getIntent().getIntExtra(DeadLineWarningBro.EXTRA_DAYS, 0) > 0;
		TextView title = (TextView) findViewById(R.id.textView1);
		title.setText(getString(outdate ? R.string.outdatekey : R.string.tiptitle));
		TextView message = (TextView) findViewById(R.id.textView2);
		message.setText(getString(outdate ? R.string.outdatekeymessage : R.string.outdatetip));
		Button pay = (Button) findViewById(R.id.button1);
		pay.setText(getString(R.string.pay));
		pay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DeadlineWarningAct.this, MainView.class);
				intent.putExtra("xuFei", true);
				intent.putExtra("fontId", fontId);
				intent.putExtra("fromActToMain", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		Button cancel = (Button) findViewById(R.id.button2);
		cancel.setText(getString(R.string.IxraVik_cancel));
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
