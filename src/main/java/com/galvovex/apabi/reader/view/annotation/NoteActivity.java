/*
 * Shows one Note passed in the launching intent's "Note" extra in a full-screen editor with its
 * author and creation time, and hands it back to the caller through setResult. onCreate reads the
 * note, inflates the layout, fills the EditText, then attaches a key listener and a text watcher
 * that both raise mHaveContentChanges. The done button copies the edited text back into mNote and
 * returns it with the change flag and RESULTCODE_NOTE_DONE. The delete button returns the note
 * with result code 123 and no change flag. Both buttons share one click listener that branches on
 * the view id.
 */
package com.galvovex.apabi.reader.view.annotation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.apabi.domain.readingdata.Note;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.util.UIUtils;

public class NoteActivity extends Activity
{
	private Note mNote = null;
	private EditText mContentView = null;
	/**
	 * Set once any key or text change is seen and never cleared; it is sent to the caller as the
	 * "HaveChanges" extra when done is pressed.
	 */
	private boolean mHaveContentChanges = false;

	private OnClickListener mBtnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == null) return;
			
			Intent intent = new Intent();
			
			/* 一定是要带上 mNote。*/
			intent.putExtra("Note", mNote);
			
			int resultCode = 0;

			// Any other view, that is the done button, takes the else branch.
			if (v.getId() == R.id.btn_delete_note)
			{
				resultCode = 123;
			}
			else
			{
				// Copies the edited text into mNote before the result is set.
				updateNoteContentData();
				intent.putExtra("HaveChanges", mHaveContentChanges);
				resultCode = ActivityCode.RESULTCODE_NOTE_DONE;
			}

			setResult(resultCode, intent);
			NoteActivity.this.finish();
		}

	};
	
	private OnKeyListener mKeyListener = new OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			// isContentChar returns true for every key code, so the first key event of any kind
			// sets the flag; returning false still lets the EditText handle the key.
			if(mHaveContentChanges == false)
			{
				if(isContentChar(keyCode))
				{
					mHaveContentChanges = true;
				}
			}
			
			return false;
		}
		
		protected boolean isContentChar(int keyCode)
		{
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Without a note in the extras the activity closes at once, with no layout and no result
		// set.
		if (getNoteFromBundle(getIntent().getExtras()) == false)
		{
			finish();
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_note, null);

		setContentView(layout);

		setupBtnListener();

		mContentView = (EditText) findViewById(R.id.note_content_text_view);
		// Fills the text before the watcher is added below, so loading the stored content does not
		// itself mark the note as changed.
		updateNoteContentView();
		mContentView.setOnKeyListener(mKeyListener);
		mContentView.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mHaveContentChanges = true;
			}
		});

		updateScript();

	}

	private void updateScript()
	{
		final TextView author = (TextView) findViewById(R.id.note_author);
		
		if (author != null)
		{
			// A null author is shown as an empty string, as is a null creation time in
			// getCreatedTimeScript.
			final String name = (mNote.author==null)?"":mNote.author;
			author.setText(name);
		}

		final TextView timeView = (TextView) findViewById(R.id.note_time);
		
		if (timeView != null)
		{
			String time = getCreatedTimeScript();
			timeView.setText(time);
		}
	}

	private String getCreatedTimeScript()
	{
		if(mNote.creationTime == null)
		{
			return "";
		}
		
		return UIUtils.getTimeForShow(mNote.creationTime);
	}
	
	private void setupBtnListener()
	{
		final Button btnDelete = (Button) findViewById(R.id.btn_delete_note);
		
		if(btnDelete!=null)
		{
			btnDelete.setOnClickListener(mBtnClickListener);
		}
		
		final Button btnDone = (Button) findViewById(R.id.btn_done);
		
		if(btnDone != null)
		{
			btnDone.setOnClickListener(mBtnClickListener);
		}
	}

	
	private void updateNoteContentData()
	{
		/* 将 text view 中的内容存到 mNote 中。*/
		mNote.setContent(mContentView.getEditableText().toString());
	}
	
	private void updateNoteContentView()
	{
		String text = mNote.getContent();
		
		if(text == null)
		{
			text = "";
		}
		
		mContentView.setText(text);
		
		// For empty text the cursor is left where it is; for content of length 12 it is placed at
		// 12, after the last character.
		if(text.length()!=0)
		{
			/* 应该将光标设置到内容尾部。*/
			mContentView.setSelection(text.length());
		}
	}

	private boolean getNoteFromBundle(Bundle bundle)
	{
		mNote = (Note) bundle.getSerializable("Note");
		return (mNote != null) ? true : false;
	}
}
