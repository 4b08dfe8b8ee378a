package com.synotor.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One screen of the app, with a few views that have ids.
 */
public class ExampleActivity extends Activity {

    /**
     * Fixed ids so the run and the script's element path can find these views; BUY is the id used
     * in that path.
     */
    public static final int ROOT = 0x7f0b0001;
    public static final int TITLE = 0x7f0b0002;
    public static final int BUY = 0x7f0b0003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LinearLayout root = new LinearLayout(this);
        root.setId(ROOT);
        root.setOrientation(LinearLayout.VERTICAL);

        final TextView title = new TextView(this);
        title.setId(TITLE);
        title.setText("Welcome");
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));

        final Button buy = new Button(this);
        buy.setId(BUY);
        buy.setText("Buy");
        root.addView(buy, new LinearLayout.LayoutParams(200, 120));

        setContentView(root);
    }
}
