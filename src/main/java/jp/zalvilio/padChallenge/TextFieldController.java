/*
 * Keeps text for an EditText that may not exist yet and, once the watcher is enabled, lets
 * AppDelegate veto or rewrite each edit. beforeTextChanged saves the old text, onTextChanged asks
 * the delegate about the inserted substring, and afterTextChanged either applies the delegate's
 * rewrite or restores the saved text. createEditText must run before enableWatcher.
 */
package jp.zalvilio.padChallenge;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class TextFieldController
{
	class TextChangeWatcher
			implements TextWatcher
	{
		String previousText;
		AppDelegate delegate;
		boolean shouldApply;

		public TextChangeWatcher(AppDelegate delegate)
		{
			this.delegate = delegate;
			this.previousText = null;
			this.shouldApply = false;
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			int pos;
			if (shouldApply)
			{
				StringBuffer sb = new StringBuffer();
				String currentText = new String(s.toString());
				// The delegate fills sb with the text to show and returns a caret shift that is
				// added to the selection start and then clamped to the new length: a shift of 2
				// from caret 3 in a 4-character result gives 5, clamped to 4.
				pos = delegate.textFieldDidChange(currentText, sb);
				String newText = new String(sb.toString());
				if (!currentText.equals(newText))
				{
					if (editText.getVisibility() != View.VISIBLE)
						editText.setVisibility(View.VISIBLE);
					pos += editText.getSelectionStart();
					editText.setText(newText);
					if (pos > newText.length())
						pos = newText.length();
					else if (pos < 0)
						pos = 0;
					editText.setSelection(0, newText.length());
					editText.setSelection(pos);
				}
			}
			else
			{
				pos = editText.getSelectionStart();
				// The edit was refused, so the saved text is restored. This setText also runs the
				// watcher again, which clears previousText, so a copy is kept. The caret is clamped
				// to the restored text, which a refused insertion leaves shorter.
				String restoredText = previousText;
				editText.setText(restoredText);
				if (!TextUtils.isEmpty(restoredText))
				{
					editText.setSelection(0, restoredText.length());
					editText.setSelection(Math.min(pos, restoredText.length()));
				}
			}
			previousText = null;
			shouldApply = false;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			previousText = new String(s.toString());
			shouldApply = false;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// previousText is the text before this edit, saved by beforeTextChanged; the substring
			// is exactly the inserted characters, empty for a pure deletion.
			shouldApply = delegate.textFieldShouldChangeCharactersInRange(start, count, s.toString().substring(start, start + count), previousText);
		}
	}

	private String pendingText = "";
	public EditText editText = null;
	private Context context;
	private TextChangeWatcher watcher;

	public TextFieldController(Context context)
	{
		this.context = context;
	}

	public void createEditText()
	{
		editText = new EditText(context);
		if (pendingText != null)
		{
			editText.setText(pendingText);
			editText.setSelection(0, editText.length());
			editText.setSelection(pendingText.length());
			pendingText = null;
		}
	}

	public void setPendingText(String text)
	{
		// Ignored once the EditText exists, since getText then reads the EditText instead.
		if (editText == null)
			pendingText = new String(text);
	}

	public void enableWatcher(boolean enable)
	{
		if (enable)
		{
			// Each enabled call adds another watcher; false removes none, and context must be an
			// AppDelegate.
			watcher = new TextChangeWatcher((AppDelegate)context);
			editText.addTextChangedListener(watcher);
		}
	}

	public String getText()
	{
		if (editText == null)
			return pendingText;
		return editText.getText().toString();
	}

	@Override
	public void finalize()
	{
		editText = null;
	}
}
