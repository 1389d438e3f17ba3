// Stand-in for the Flutter embedding's FlutterFragment: an empty view over a cached engine.
package io.flutter.embedding.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterFragment extends Fragment implements FlutterEngineConfigurator {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getCachedEngineId();
        FlutterEngine engine = id == null ? null : FlutterEngineCache.getInstance().get(id);
        if (engine != null) configureFlutterEngine(engine);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) { }

    /**
     * Always null here, whereas Flutter reads the id from the fragment's arguments, so onCreate
     * finds an engine only when a subclass overrides this.
     */
    public String getCachedEngineId() { return null; }

    public boolean shouldAttachEngineToActivity() { return true; }

    public boolean shouldDestroyEngineWithHost() { return false; }
}
