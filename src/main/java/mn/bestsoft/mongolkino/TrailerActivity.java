package mn.bestsoft.mongolkino;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays a trailer in the app: a WebView that loads the address under the "Movie" extra.
 */
public class TrailerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trailer);

        WebView webView = findViewById(R.id.webView);
        // Video players in web pages need JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("Movie"));
    }

}
