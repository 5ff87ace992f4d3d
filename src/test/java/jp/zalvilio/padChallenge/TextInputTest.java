/*
 * Covers the mail edit overlay and TextFieldController on a RecordingDelegate. The overlay is
 * opened in the order prepare, setContent, layoutSubviews, show, and then text is typed straight
 * into its Editable. The Done button hands the text to padVulgarityCheck, and the answer decides
 * between closing the overlay and raising an alert. The field tests check what the text watcher
 * sends and how it treats a refused or rewritten edit.
 */
package jp.zalvilio.padChallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TextInputTest
{
	private RecordingDelegate app;
	private MailEditView mail;

	@Before
	public void setUp()
	{
		app = Robolectric.buildActivity(RecordingDelegate.class).setup().get();
		mail = app.mailEditView;
	}

	/** Opens the overlay as the engine does and types the text. */
	private void openAndType(String text)
	{
		// After onCreate the overlay is present but INVISIBLE.
		assertEquals(View.INVISIBLE, mail.overlayLayout.getVisibility());
		mail.prepare();
		// The rejection test shows the second and fourth strings become the alert's title and
		// message.
		mail.setContent("本文", "エラー", "ヒント", "使えない言葉があります");
		GameSurfaceView view = app.surfaceView;
		// The overlay is placed using the surface view's offsets and size.
		mail.layoutSubviews(view.getOffsetY(), view.getOffsetX(), view.getViewWidth(), view.getViewHeight());
		mail.show();
		assertEquals(View.VISIBLE, mail.overlayLayout.getVisibility());
		assertTrue(mail.isVisible());
		mail.inputView.getText().append(text);
	}

	@Test
	public void mailTextIsAcceptedOnDone()
	{
		openAndType("hello");
		assertEquals("hello", mail.editTOpath());
		mail.doneButton.performClick();
		assertTrue(app.calls.contains("padVulgarityCheck hello"));
		assertEquals(View.GONE, mail.overlayLayout.getVisibility());
		assertFalse(mail.isVisible());
		assertTrue(mail.CbenterTiele());
		// destroy clears what Done left behind, including articleTitle.
		mail.destroy();
		assertFalse(mail.isVisible());
		assertFalse(mail.CbenterTiele());
		assertNull(mail.articleTitle);
	}

	@Test
	public void rejectedMailTextStaysOpenBehindAnAlert()
	{
		app.vulgarityAnswer = "***";
		// The emoji's surrogate pair is removed before the check, so the engine sees "ab", and the
		// "***" answer replaces the typed text.
		openAndType("a\uD83D\uDE00b");
		mail.doneButton.performClick();
		assertTrue("characters outside UCS-2 are dropped", app.calls.contains("padVulgarityCheck ab"));
		assertEquals("***", mail.editTOpath());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("エラー", shadowOf(alert).getTitle());
		assertEquals("使えない言葉があります", shadowOf(alert).getMessage());
		assertEquals(View.VISIBLE, mail.overlayLayout.getVisibility());
		assertTrue(mail.isVisible());
		assertFalse(mail.CbenterTiele());
	}

	@Test
	public void cancelHidesAndClears()
	{
		openAndType("hello");
		mail.cancelButton.performClick();
		assertEquals(View.GONE, mail.overlayLayout.getVisibility());
		assertFalse(mail.isVisible());
		assertNull(mail.articlePath);
		// Cancel never consults the engine.
		assertFalse(app.calls.stream().anyMatch(c -> c.startsWith("padVulgarityCheck")));
	}

	private TextFieldController field(String pending)
	{
		TextFieldController field = new TextFieldController(app);
		field.setPendingText(pending);
		field.createEditText();
		// Pending text is taken only before createEditText, so this later value changes nothing.
		field.setPendingText("ignored once the EditText exists");
		app.layout.addView(field.editText);
		// The watcher is enabled after the initial text is set, so calls.get(0) below is the first
		// edit rather than the set-up.
		field.enableWatcher(true);
		return field;
	}

	@Test
	public void textFieldEditsAskTheEngine()
	{
		TextFieldController field = field("abc");
		assertEquals("abc", field.getText());
		field.editText.getText().append("d");
		// Traced: start 3 and count 1 for the inserted "d", with previous text "abc", then
		// textFieldDidChange with the new text "abcd".
		assertEquals("shouldChange 3 1 d abc", app.calls.get(0));
		assertEquals("textFieldDidChange abcd", app.calls.get(1));
		assertEquals("abcd", field.getText());
	}

	@Test
	public void textFieldEditRefusedOrRewritten()
	{
		TextFieldController field = field("abc");
		app.refusedInsert = "!";
		field.editText.getText().append("!");
		assertEquals("refused: the old text is back", "abc", field.getText());
		// A refused edit puts back the old text and the caret at 3, where the insert would have
		// gone.
		assertEquals("with the caret where it was", 3, field.editText.getSelectionStart());

		app.rewrite = "ABCD";
		app.caretOffset = 10;
		field.editText.getText().append("d");
		assertEquals("ABCD", field.getText());
		// The rewrite "ABCD" replaces the text, and the caret offset 10 is clamped to its length,
		// 4.
		assertEquals("caret clamped to the end", 4, field.editText.getSelectionStart());
	}
}
