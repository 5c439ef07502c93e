/*
 * Shows one saved history entry, passed in by the caller.
 */
package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ViewHistory extends Activity {
    private TextView text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_history);
        this.text = (TextView) findViewById(R.id.historytext);
        // The launching intent must carry the entry under the "text" key.
        this.text.setText(getIntent().getStringExtra("text"));
    }
}
