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

/**
 * Overlay for editing a mail line. It has a header with cancel and done buttons, two text rows,
 * and an input limited to 256 characters.
 */
public class MailEditView {
    public AppDelegate mainApp;
    LinearLayout overlayLayout;
    RelativeLayout articleListContainer;
    Button cursorXZero;
    TextView cursorXEq;
    Button btnack;
    TextView hintView;
    TextView btnLoading;
    EditText mainTableView;
    boolean visible;
    boolean titleEmpty;
    String articleTitle;
    String articleContent;
    String articlePath;
    String articleString;

    public MailEditView(AppDelegate app){
        mainApp = app;
        visible = false;
        titleEmpty = false;
        articleString = null;
        articlePath = null;
        articleTitle = null;
        articleContent = null;
        overlayLayout = new LinearLayout(mainApp);
        overlayLayout.setBackgroundColor(Color.BLACK);
        overlayLayout.setOrientation(LinearLayout.VERTICAL);
        articleListContainer = new RelativeLayout(mainApp);
        articleListContainer.setBackgroundColor(Color.WHITE);
        cursorXZero = new Button(mainApp);
        cursorXZero.setTextSize(14);
        cursorXZero.setText("キャンセル");
        cursorXZero.setId(R.id.ids_button2);
        cursorXZero.setBackgroundColor(Color.WHITE);
        cursorXZero.setTextColor(Color.rgb(0, 122, 255));cursorXZero.setOnClickListener(new View.OnClickListener(){public void onClick(View __lastclickView){menuBackClicked(this);};});
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        articleListContainer.addView(cursorXZero, layoutParams);
        cursorXEq = new TextView(mainApp);
        cursorXEq.setTextSize(14);
        cursorXEq.setText("メール編集");
        cursorXEq.setId(R.id.ids_title);
        cursorXEq.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        cursorXEq.setTextColor(Color.BLACK);
        articleListContainer.addView(cursorXEq, layoutParams2);
        btnack = new Button(mainApp);
        btnack.setTextSize(14);
        btnack.setText("完了");
        btnack.setId(R.id.ids_button1);
        btnack.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnack.setTextColor(Color.rgb(0, 122, 255));
        btnack.setOnClickListener(new View.OnClickListener(){public void onClick(View __lastclickView){confirmInput(this);};});
        articleListContainer.addView(btnack, layoutParams3);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        overlayLayout.addView(articleListContainer, layoutParams4);
        // The overlay starts INVISIBLE and hide sets it GONE. Only show makes it visible.
        overlayLayout.setVisibility(View.INVISIBLE);
        btnLoading = new TextView(mainApp);
        btnLoading.setTextSize(14);
        btnLoading.setText("");
        btnLoading.setHint("");
        btnLoading.setBackgroundColor(Color.WHITE);
        btnLoading.setTextColor(Color.BLACK);
        overlayLayout.addView(btnLoading, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        hintView = new TextView(mainApp);
        hintView.setTextSize(14);
        hintView.setText("");
        hintView.setBackgroundColor(Color.WHITE);
        hintView.setTextColor(Color.BLACK);
        hintView.setHintTextColor(Color.parseColor("#88000000"));
        overlayLayout.addView(hintView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mainTableView = new EditText(mainApp);
        mainTableView.setTextSize(14);
        mainTableView.setText("");
        mainTableView.setBackgroundColor(Color.WHITE);

        try{
            // Sets the cursor drawable through a private TextView field. If the field is absent,
            // the error is printed and the default cursor stays.
            Field mCursorDrawableResField = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableResField.setAccessible(true);
            mCursorDrawableResField.set(mainTableView, R.drawable.cursor);
        } catch(Exception e){
            e.printStackTrace();
        }
        mainTableView.setTextColor(Color.BLACK);
        mainTableView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});

        overlayLayout.addView(mainTableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    void prepare(){
        visible = true;
        titleEmpty = false;
        articleContent = null;
        articleString = null;
        articlePath = null;
        articleTitle = null;
    }

    void menuBackClicked(View.OnClickListener source){
        hide();

    }
    /**
     * Does not touch the visible flag. isVisible follows prepare and hide only.
     */
    void show(){
        overlayLayout.setVisibility(View.VISIBLE);
        InputMethodManager inputMethodManager=(InputMethodManager)mainApp.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(mainTableView, 0);
    }
    void hide(){
        // The keyboard is dismissed before the overlay is hidden.
        InputMethodManager inputMethodManager=(InputMethodManager)mainApp.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mainTableView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        overlayLayout.setVisibility(View.GONE);
        // Reapplies the window display mode only when getNavibar is false and the SDK is KitKat
        // (19) or later.
        if(!mainApp.getNavibar()&&mainApp._izDevGetBuild_SDK_INT()>= Build.VERSION_CODES.KITKAT){
            mainApp.setupMainWindowDisplayMode();
        }
        articleContent = null;
        articleString = null;
        articlePath = null;
        articleTitle = null;
        visible = false;
    }
    /**
     * The UTF-8 round trip yields new strings, and any unpaired surrogate becomes '?'. A null
     * argument throws midway: the fields before it are updated and the rest keep their old values.
     */
    void setContent(String content,String path,String hint,String title){
        try{
            articleContent = new String(content.getBytes("UTF8"), "UTF8");
            articleString = new String(hint.getBytes("UTF8"), "UTF8");
            articlePath = new String(path.getBytes("UTF8"), "UTF8");
            articleTitle = new String(title.getBytes("UTF8"), "UTF8");
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    void layoutSubviews(float x,float y,float width,float height){
        // Header text scales with height against a 960 base and is capped at 20. A height of 1280
        // gives about 18.7; 1920 would give 28, so it uses 20.
        float v = 14.0f * (height / 960.0f);
        if(v > 20.0f){
            v = 20.0f;
        }
        cursorXEq.setTextSize(v);
        btnack.setTextSize(v);
        btnack.setGravity(Gravity.CENTER_VERTICAL);
        cursorXZero.setTextSize(v);
        btnLoading.setTextSize(14);
        btnLoading.setText(articleContent);
        LinearLayout.LayoutParams btnLoadingLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnLoadingLayoutParams.setMargins(0,1,0,0);
        btnLoading.setLayoutParams(btnLoadingLayoutParams);
        hintView.setTextSize(14);
        hintView.setHint(articleString);
        LinearLayout.LayoutParams hintViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hintViewLayoutParams.setMargins(0,1,0,0);
        hintView.setLayoutParams(hintViewLayoutParams);
        mainTableView.setTextSize(14);
        // Every layout pass clears the input, so text typed before this call is lost.
        mainTableView.setText("");
        mainTableView.setHint("");
        LinearLayout.LayoutParams mainTableViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainTableViewLayoutParams.setMargins(0,1,0,0);
        mainTableView.setLayoutParams(mainTableViewLayoutParams);
        mainTableView.setGravity(Gravity.TOP|Gravity.LEFT);

    }

    void confirmInput(View.OnClickListener source){
        String text = mainApp.izUtf8GetUcs2Code(mainTableView.getText().toString());
        // A non-null result means the text was rejected. The returned text replaces the input, and
        // the overlay stays open behind the alert.
        String text2 = mainApp.padVulgarityCheck(text);
        if(text2 != null){
            mainTableView.setText(text2);

            AlertDialog.Builder builder = new AlertDialog.Builder(mainApp);
            // The alert uses articlePath as its title and articleTitle as its message, in the
            // order setContent received them.
            builder.setTitle(articlePath);
            builder.setMessage(articleTitle);
            DialogInterface.OnClickListener listener;
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };
            builder.setPositiveButton("OK", listener);

            builder.create();
            builder.show();
        } else{
            hide();
            // Set after hide, which leaves titleEmpty alone, so it stays true until the next
            // prepare.
            titleEmpty = true;

        }
    }

    /**
     * prepare sets visible true and hide then clears it, so the view ends hidden with every field
     * cleared and titleEmpty false.
     */
    void destroy(){
        prepare();
        hide();
        System.gc();
    }

    /**
     * True only after a confirmed input passed padVulgarityCheck, until prepare or destroy resets
     * it.
     */
    boolean CbenterTiele(){
        return titleEmpty;
    }
    boolean isVisible(){
        return visible;
    }

    /**
     * Returns the typed text, or null when the input view itself is not VISIBLE.
     */
    String editTOpath(){
        if(mainTableView.getVisibility() == View.VISIBLE){
            try{
                return new String(mainTableView.getText().toString());
            } catch(Exception e){
                e.printStackTrace();
            }


        }
        return null;
    }
}
