/*
 * Shows the reader's About screen: it inflates the about layout, fills in the reader version taken
 * from ReaderDataEntry and wires two buttons. Back only closes this screen, while Finish closes it
 * with ActivityCode.RESULTCODE_FINISH so that the launching activity can close as well. As an
 * animation listener it makes two text lines take turns, with the end of each animation starting
 * the other. Resume and pause are reported to MobclickAgent.
 */
package com.galvovex.apabi.reader.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

public class AboutApabiReader extends Activity implements Animation.AnimationListener
{
	private Button btnBack = null;
	private Button btnFinish = null;
	private Animation mAnimationOne;
	private Animation mAnimationTwo;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Called with false while the layout is built, then with true in onStart.
		ScreenUtil.setFullScreenState(this, false);
		
		// The root layout is kept in a local so that the button lookups below can search within
		// it.
		LinearLayout AboutUsLayout = (LinearLayout)((LayoutInflater)getBaseContext().getSystemService(getBaseContext().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.reader_settings_about_us, null);
		setContentView(AboutUsLayout);
		String strVesion = ReaderDataEntry.getInstance().getReaderVersion();
		
		TextView _TextView = (TextView)findViewById(R.id.reader_settings_about_us_edition_number);
		_TextView.setText(strVesion);
		
		btnBack = (Button)AboutUsLayout.findViewById(R.id.button_back);
		btnBack.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		
		btnFinish = (Button)AboutUsLayout.findViewById(R.id.button_finish);
		btnFinish.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				// ReaderSettingsActivity.onActivityResult finishes itself on this code, so a
				// single tap closes both screens.
				setResult(ActivityCode.RESULTCODE_FINISH);
				finish();
			}
		});
	}
	
	public void onStart()
	{
		// The full screen state is set before super.onStart runs.
		ScreenUtil.setFullScreenState(this, true);
		super.onStart();
	}
	
	@Override
	public void onAnimationEnd(Animation animation)
	{
		// The ending animation is matched against the two fields by hash code. When the first
		// ends, the owner line is hidden and the source line is animated and shown; the second
		// branch does the reverse, so the two lines keep swapping.
		if(animation.hashCode() == mAnimationOne.hashCode())
		{
			((TextView)findViewById(R.id.reader_settings_about_us_project_owner)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.reader_settings_about_us_project_source)).startAnimation(mAnimationTwo);
			((TextView)findViewById(R.id.reader_settings_about_us_project_source)).setVisibility(View.VISIBLE);
		}
		if(animation.hashCode() == mAnimationTwo.hashCode())
		{
			((TextView)findViewById(R.id.reader_settings_about_us_project_source)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.reader_settings_about_us_project_owner)).startAnimation(mAnimationOne);
			((TextView)findViewById(R.id.reader_settings_about_us_project_owner)).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation paramAnimation)
	{
		
	}

	@Override
	public void onAnimationStart(Animation paramAnimation)
	{
		
	}
	
	public void onResume() {
		super.onResume();
		
		//友盟统计
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		
		//友盟统计
		MobclickAgent.onPause(this);
	}
}
