// Stand-in for the Flutter host activity (the Flutter embedding is not in this repo).
// onCreate makes a new engine and hands it to A, where the app configures it.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.a_2;

public class d_2 extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        A(new a_2());
    }

    // configureFlutterEngine
    public void A(a_2 flutterEngine) {
    }
}
