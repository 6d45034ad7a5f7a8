// Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine view that draws the character).
// No engine runs here: the view holds an empty SurfaceView (private field `u`, read by reflection
// for snapshots), start() reports the scene started to the app's UnityReceiver.onUnityStarted(), the other
// lifecycle calls do nothing, and UnitySendMessage keeps every
// message, in order, for a run or a test to read (messages()) and clear (clearMessages()).
package com.unity3d.player;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** One UnitySendMessage call. */
    public static final class Message {
        public final String gameObject;
        public final String method;
        public final String argument;

        public Message(String gameObject, String method, String argument) {
            this.gameObject = gameObject;
            this.method = method;
            this.argument = argument;
        }

        @Override
        public String toString() {
            return gameObject + "." + method + "(" + argument + ")";
        }
    }

    private static final List<Message> messages = new ArrayList<>();

    /** The surface the engine would render into. */
    private final SurfaceView u;

    public UnityPlayer(Context context) {
        super(context);
        u = new SurfaceView(context);
        addView(u, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Fire-and-forget, callable with no player. */
    public static void UnitySendMessage(String gameObject, String method, String argument) {
        synchronized (messages) {
            messages.add(new Message(gameObject, method, argument));
        }
    }

    /** Every message sent so far, in order (a copy). */
    public static List<Message> messages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public static void clearMessages() {
        synchronized (messages) {
            messages.clear();
        }
    }

    public View getView() {
        return this;
    }

    public void start() {
        // The scene reports that it started through the app's static entry, by class name, as the real scene does.
        try {
            Class.forName("com.torvavo.moko.UnityReceiver").getMethod("onUnityStarted").invoke(null);
        } catch (ReflectiveOperationException ignored) {
            // no such entry in this program: nothing to report to
        }
    }

    public void resume() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void lowMemory() {
    }
}
