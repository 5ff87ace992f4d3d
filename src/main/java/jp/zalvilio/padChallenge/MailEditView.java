/*
 * Builds a full-screen overlay for editing one short text. The overlay has a white header row with
 * cancel and done buttons around a centered title, then a read-only content line, a hint line and
 * an input field limited to 256 characters. The article fields connect the steps: prepare clears
 * them, setContent fills them, and layoutSubviews copies them into the views, so the calls must
 * come in that order. Tapping done runs the typed text through the app's check. A null result
 * hides the overlay and sets the flag that CbenterTiele reports; a non-null result keeps the
 * overlay open and shows a dialog.
 */
package jp.zalvilio.padChallenge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

public class MailEditView {
    public AppDelegate mainApp;
    LinearLayout overlayLayout;
    RelativeLayout headerLayout;
    Button cancelButton;
    TextView titleView;
    Button doneButton;
    TextView hintView;
    TextView contentView;
    EditText inputView;
    /**
     * Set by prepare and cleared by hide, so isVisible reports that cycle, not the overlay's
     * actual visibility, which show changes alone.
     */
    boolean visible;
    /**
     * True only after a done tap whose text passed the check; prepare and hide reset it to false.
     */
    boolean inputConfirmed;
    /**
     * These four are filled by setContent and reach the screen only through layoutSubviews; they
     * are null after prepare or hide.
     */
    String articleTitle;
    String articleContent;
    String articlePath;
    String articleHint;

    public MailEditView(AppDelegate app){
        mainApp = app;
        visible = false;
        inputConfirmed = false;
        articleHint = null;
        articlePath = null;
        articleTitle = null;
        articleContent = null;
        overlayLayout = new LinearLayout(mainApp);
        // Every row has a white background, so this black shows through the 1-pixel top margins
        // set in layoutSubviews as divider lines between rows.
        overlayLayout.setBackgroundColor(Color.BLACK);
        overlayLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout = new RelativeLayout(mainApp);
        headerLayout.setBackgroundColor(Color.WHITE);
        cancelButton = new Button(mainApp);
        cancelButton.setTextSize(14);
        cancelButton.setText("キャンセル");
        cancelButton.setId(R.id.ids_button2);
        cancelButton.setBackgroundColor(Color.WHITE);
        // The listener passes itself, not the clicked view, as the source; menuBackClicked ignores
        // it and just hides.
        cancelButton.setTextColor(Color.rgb(0, 122, 255));cancelButton.setOnClickListener(new View.OnClickListener(){public void onClick(View view){menuBackClicked(this);};});
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerLayout.addView(cancelButton, layoutParams);
        titleView = new TextView(mainApp);
        titleView.setTextSize(14);
        titleView.setText("メール編集");
        titleView.setId(R.id.ids_title);
        titleView.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setTextColor(Color.BLACK);
        headerLayout.addView(titleView, layoutParams2);
        doneButton = new Button(mainApp);
        doneButton.setTextSize(14);
        doneButton.setText("完了");
        doneButton.setId(R.id.ids_button1);
        doneButton.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        doneButton.setTextColor(Color.rgb(0, 122, 255));
        doneButton.setOnClickListener(new View.OnClickListener(){public void onClick(View view){confirmInput(this);};});
        headerLayout.addView(doneButton, layoutParams3);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        overlayLayout.addView(headerLayout, layoutParams4);
        // The overlay starts invisible; show sets VISIBLE and hide sets GONE, so a hidden overlay
        // takes no layout space.
        overlayLayout.setVisibility(View.INVISIBLE);
        contentView = new TextView(mainApp);
        contentView.setTextSize(14);
        contentView.setText("");
        contentView.setHint("");
        contentView.setBackgroundColor(Color.WHITE);
        contentView.setTextColor(Color.BLACK);
        overlayLayout.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        hintView = new TextView(mainApp);
        hintView.setTextSize(14);
        hintView.setText("");
        hintView.setBackgroundColor(Color.WHITE);
        hintView.setTextColor(Color.BLACK);
        hintView.setHintTextColor(Color.parseColor("#88000000"));
        overlayLayout.addView(hintView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        inputView = new EditText(mainApp);
        inputView.setTextSize(14);
        inputView.setText("");
        inputView.setBackgroundColor(Color.WHITE);

        try{
            // Sets TextView's private cursor drawable resource through reflection. If the field is
            // absent on the running platform, the exception is printed and the default cursor
            // stays.
            Field mCursorDrawableResField = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableResField.setAccessible(true);
            mCursorDrawableResField.set(inputView, R.drawable.cursor);
        } catch(Exception e){
            e.printStackTrace();
        }
        inputView.setTextColor(Color.BLACK);
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});

        // MATCH_PARENT height lets the input field fill whatever space is left below the header,
        // content and hint rows.
        overlayLayout.addView(inputView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Only resets flags and article fields; it neither shows the overlay nor touches the views.
     */
    void prepare(){
        visible = true;
        inputConfirmed = false;
        articleContent = null;
        articleHint = null;
        articlePath = null;
        articleTitle = null;
    }

    void menuBackClicked(View.OnClickListener source){
        hide();

    }
    void show(){
        overlayLayout.setVisibility(View.VISIBLE);
        InputMethodManager inputMethodManager=(InputMethodManager)mainApp.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Asks the input method to open the keyboard for the input field, with no extra flags.
        inputMethodManager.showSoftInput(inputView, 0);
    }
    void hide(){
        InputMethodManager inputMethodManager=(InputMethodManager)mainApp.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        overlayLayout.setVisibility(View.GONE);
        // When the app reports getNavibar false on KitKat or later, the app's main window display
        // mode is applied again after the keyboard closes.
        if(!mainApp.getNavibar()&&mainApp._izDevGetBuild_SDK_INT()>= Build.VERSION_CODES.KITKAT){
            mainApp.setupMainWindowDisplayMode();
        }
        articleContent = null;
        articleHint = null;
        articlePath = null;
        articleTitle = null;
        visible = false;
    }
    /**
     * Each string is copied through a UTF-8 round trip. A null argument throws inside the try and
     * is only printed, so the fields assigned before it keep their new values and the later ones
     * keep their old values; with a null hint, for example, only articleContent changes.
     */
    void setContent(String content,String path,String hint,String title){
        try{
            articleContent = new String(content.getBytes("UTF8"), "UTF8");
            articleHint = new String(hint.getBytes("UTF8"), "UTF8");
            articlePath = new String(path.getBytes("UTF8"), "UTF8");
            articleTitle = new String(title.getBytes("UTF8"), "UTF8");
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    void layoutSubviews(float x,float y,float width,float height){
        // Scales the header text from 14 at a height of 960: a height of 480 gives 7, and 1920
        // gives 28, which the cap brings down to 20.
        float v = 14.0f * (height / 960.0f);
        if(v > 20.0f){
            v = 20.0f;
        }
        titleView.setTextSize(v);
        doneButton.setTextSize(v);
        doneButton.setGravity(Gravity.CENTER_VERTICAL);
        cancelButton.setTextSize(v);
        // The body rows stay at 14 whatever the height; only the header text scales.
        contentView.setTextSize(14);
        contentView.setText(articleContent);
        LinearLayout.LayoutParams contentViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentViewLayoutParams.setMargins(0,1,0,0);
        contentView.setLayoutParams(contentViewLayoutParams);
        hintView.setTextSize(14);
        hintView.setHint(articleHint);
        LinearLayout.LayoutParams hintViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hintViewLayoutParams.setMargins(0,1,0,0);
        hintView.setLayoutParams(hintViewLayoutParams);
        inputView.setTextSize(14);
        // Clears any typed text, so laying out again after the user starts typing discards their
        // input.
        inputView.setText("");
        inputView.setHint("");
        LinearLayout.LayoutParams inputViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        inputViewLayoutParams.setMargins(0,1,0,0);
        inputView.setLayoutParams(inputViewLayoutParams);
        inputView.setGravity(Gravity.TOP|Gravity.LEFT);

    }

    void confirmInput(View.OnClickListener source){
        // The app converts the text first, and the check runs on the converted string.
        String text = mainApp.izUtf8GetUcs2Code(inputView.getText().toString());
        String replacement = mainApp.padVulgarityCheck(text);
        // A non-null result means the text was rejected: the field gets the replacement, the
        // overlay stays open, and the dialog shows articlePath as its title and articleTitle as
        // its message.
        if(replacement != null){
            inputView.setText(replacement);

            AlertDialog.Builder builder = new AlertDialog.Builder(mainApp);
            builder.setTitle(articlePath);
            builder.setMessage(articleTitle);
            // The empty listener means OK does nothing beyond the dialog's standard dismissal.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };
            builder.setPositiveButton("OK", listener);

            builder.create();
            builder.show();
        } else{
            hide();
            // Set after hide, which leaves inputConfirmed alone, so it stays true until the next
            // prepare.
            inputConfirmed = true;

        }
    }

    /**
     * prepare sets visible true and hide then clears it, so the view ends hidden with every field
     * cleared and inputConfirmed false.
     */
    void destroy(){
        prepare();
        hide();
        System.gc();
    }

    /**
     * Reports inputConfirmed, true only after a done tap that passed the check and before the next
     * prepare.
     */
    boolean CbenterTiele(){
        return inputConfirmed;
    }
    boolean isVisible(){
        return visible;
    }

    String editTOpath(){
        // Checks the input field's own visibility, not the overlay's, which is what show and hide
        // change. When that check fails, it returns null.
        if(inputView.getVisibility() == View.VISIBLE){
            try{
                return new String(inputView.getText().toString());
            } catch(Exception e){
                e.printStackTrace();
            }


        }
        return null;
    }
}
