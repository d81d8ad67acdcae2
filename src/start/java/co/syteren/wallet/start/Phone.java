/*
 * Drives the app under Robolectric the way a user on a handset would. launch builds the launcher
 * activity, and each action (type, tap, scroll, back, allow, scan) finds a shown view by its id
 * name, acts on it, then calls settle. settle is the shared loop: it runs the main looper, moves
 * activities on and off the stack, and releases held network calls until no work is due within the
 * settle window. The stack and requestCodes lists grow and shrink together, one entry per open
 * activity. show and shot read the screen back as text or as a PNG.
 */
package co.syteren.wallet.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.GenericDraweeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the phone for the app under Robolectric: starts the manifest's launcher activity, keeps
 * the activity stack as Android would, touches and types into views by their id names, and prints
 * what the screen shows. The start command and the tests drive the app through it.
 */
public class Phone {
    /** Delayed work the app posts (such as the next page a second after a scroll) runs within this. */
    private static final long SETTLE_WINDOW_MS = 1200;
    /**
     * One frame of main-looper time; while calls are in flight the looper is advanced by this much
     * before held calls are released, so the screen draws before the requests go out.
     */
    private static final long FRAME_MS = 17;
    /** How long a shot waits at most for the images the screen asked for. */
    private static final long IMAGE_WAIT_MS = 5000;
    /** Longer than an image's fade-in. */
    private static final long FADE_MS = 500;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller per open activity, bottom first; the last entry is the screen on top.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Kept index for index with stack: the request code each activity was started with, or -1 when
     * no result goes back.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * The permission request allow answered last, compared by identity so a request already
     * answered counts as none pending.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * Toasts shown before this Phone existed are skipped by toasts(), so the count starts at the
     * list's current size.
     */
    private int toastsSeen = shadowOf(app).getShownToasts().size();

    /** Starts the launcher activity that the manifest names, as the home screen does. */
    public static Phone launch() throws Exception {
        // Swaps the app's HTTP executor for Network before any activity can send a request.
        network();
        Phone phone = new Phone();
        // the phone's back camera, mounted as on most phones
        Camera.CameraInfo camera = new Camera.CameraInfo();
        camera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        camera.orientation = 90;
        // Registered as camera id 0, so the no-argument Camera.open() in scan finds a back camera.
        ShadowCamera.addCameraInfo(0, camera);
        // Resolves the manifest's MAIN/LAUNCHER activity for this package.
        Intent intent = phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName());
        // -1 means no result goes back, since moveActivities calls onActivityResult only for codes
        // of 0 or more.
        phone.open(intent, -1);
        phone.settle();
        return phone;
    }

    /**
     * Null once the stack is empty; most other methods dereference top(), so they need an open app
     * (closed() false).
     */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public boolean closed() {
        return stack.isEmpty();
    }

    private void open(Intent intent, int requestCode) throws Exception {
        // Needs an explicit component; moveActivities skips intents without one before calling
        // here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // CLEAR_TASK tears down every open activity, newest first, so the new one becomes the only
        // entry.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) pop().pause().stop().destroy();
        } else if (!stack.isEmpty()) {
            // Otherwise the previous top is paused and stopped but kept, to be restarted when the
            // new one finishes.
            stack.get(stack.size() - 1).pause().stop();
        }
        // setup() takes the activity through create, start, postCreate, resume and visible.
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requestCodes.add(requestCode);
    }

    /**
     * Removes the top entry from both lists together; the caller tears the activity down.
     */
    private ActivityController<? extends Activity> pop() {
        requestCodes.remove(requestCodes.size() - 1);
        return stack.remove(stack.size() - 1);
    }

    /** Opens the activities the app started and closes those that finished, handing on results. */
    private boolean moveActivities() throws Exception {
        boolean moved = false;
        ShadowActivity.IntentForResult started;
        // Each pass takes one recorded start from whatever is on top, so after open the new
        // activity's own starts are read next.
        while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            // the system's own screens, such as the permission request, are answered by commands
            if (started.intent.getComponent() == null) continue;
            open(started.intent, started.requestCode);
            moved = true;
        }
        // Finished activities are unwound from the top until a live one is reached, so a chain of
        // finish calls closes several screens in one pass.
        while (!stack.isEmpty() && top().isFinishing()) {
            Activity done = top();
            // Read before pop, which discards it.
            int requestCode = requestCodes.get(requestCodes.size() - 1);
            pop().pause().stop().destroy();
            if (!stack.isEmpty()) {
                // Only activities opened for a result report back; the launcher activity carries
                // -1.
                if (requestCode >= 0) {
                    shadowOf(top()).callOnActivityResult(requestCode, shadowOf(done).getResultCode(),
                            shadowOf(done).getResultIntent());
                }
                // The revealed activity is restarted and resumed, the path a stopped activity
                // takes when it comes back to the front.
                stack.get(stack.size() - 1).restart().resume();
            }
            moved = true;
        }
        return moved;
    }

    /** The phone's network: what the app sends goes out once the screen has drawn, as on a phone. */
    private static final class Network extends ThreadPoolExecutor {
        /**
         * Calls handed to execute, held here until release.
         */
        private final List<Runnable> waiting = new ArrayList<>();

        Network() {
            // No core threads, no upper limit and a SynchronousQueue: each released call gets its
            // own thread, and idle threads end after 60 seconds.
            super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }

        @Override
        public synchronized void execute(Runnable call) {
            waiting.add(call);
        }

        /**
         * Synchronized with execute, so a call cannot be added while the list is being walked and
         * then be cleared unsent.
         */
        synchronized void release() {
            for (Runnable call : waiting) super.execute(call);
            waiting.clear();
        }
    }

    /** The app's HTTP client, on the phone's network. */
    private static Dispatcher network() throws Exception {
        // Reads the static client field of the app's request class by reflection.
        Field client = Class.forName("co.syteren.wallet.network.RequestApi").getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) client.get(null)).dispatcher();
        // OkHttp's Dispatcher keeps its executor in this private field.
        Field executor = Dispatcher.class.getDeclaredField("executorService");
        executor.setAccessible(true);
        // Installed once; later calls from settle find a Network already there and only return the
        // dispatcher.
        if (!(executor.get(dispatcher) instanceof Network)) executor.set(dispatcher, new Network());
        return dispatcher;
    }

    /** Lets the main looper, the requests in flight and the app's short delays finish. */
    public void settle() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Dispatcher dispatcher = network();
        // In the looper's uptime clock: scheduled tasks due before this run, and later ones are
        // left queued.
        long until = SystemClock.uptimeMillis() + SETTLE_WINDOW_MS;
        // A wall-clock cap of 20 seconds on the whole loop, in case work keeps posting more work.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            looper.idle();
            // An activity change restarts the loop, since the new screen may post work of its own.
            if (moveActivities()) continue;
            // A call handed to the executor counts as running even while Network holds it.
            if (dispatcher.runningCallsCount() > 0) {
                looper.idleFor(Duration.ofMillis(FRAME_MS));
                ((Network) dispatcher.executorService()).release();
                // A short real-time pause lets call threads make progress and post their callbacks
                // to the looper.
                Thread.sleep(5);
                continue;
            }
            // Uptime of the next scheduled main-looper task; 0 when none is queued.
            long next = looper.getNextScheduledTaskTime().toMillis();
            long now = SystemClock.uptimeMillis();
            // Stops when nothing is queued or the next task is past the window: with until 2200, a
            // task at 1500 is run and a task at 3000 is left.
            if (next == 0 || next > until) break;
            // Moves the clock to the next task or to the window's end, by at least 1 ms so the
            // loop advances: now 1000 and next 1500 give idleFor(500).
            looper.idleFor(Duration.ofMillis(Math.max(1, Math.min(next, until) - now)));
        }
    }

    /**
     * Newest dialog still showing; dismissed dialogs stay in the shadow's list and are skipped.
     */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /**
     * Activity decor first, then the open dialog's decor; find walks this list from the end, and
     * show prints index 0 then index 1.
     */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(top().getWindow().getDecorView());
        Dialog dialog = dialog();
        if (dialog != null) roots.add(dialog.getWindow().getDecorView());
        return roots;
    }

    /**
     * Entry name of the view's id, such as etEmail; null for views with no id, or with an id that
     * has no resource entry.
     */
    private static String idName(View view) {
        if (view.getId() == View.NO_ID) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * isShown needs this view and its ancestors visible and attached; getGlobalVisibleRect is
     * false when the view is clipped off or has no area.
     */
    private static boolean visible(View view) {
        // Robolectric's WebView draws no page and so takes no room
        return view.isShown() && (view instanceof WebView || view.getGlobalVisibleRect(new Rect()));
    }

    /** The shown view with this id name, the open dialog's first. */
    public View find(String id) {
        // Searches from the last root, so a view in the dialog wins over one with the same id
        // behind it.
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), id);
            if (found != null) return found;
        }
        throw new IllegalArgumentException("no view " + id + " on the screen");
    }

    /**
     * Depth first, returning the first match in child order; hidden subtrees are pruned at their
     * root.
     */
    private static View find(View view, String id) {
        if (!view.isShown()) return null;
        if (id.equals(idName(view))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the first shown instance of the type, depth first; hidden groups are still
     * descended, but their children then fail isShown.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public void type(String id, String text) throws Exception {
        // Focus moves to the field first, as a touch would; setText replaces earlier text rather
        // than adding to it.
        EditText field = (EditText) find(id);
        field.requestFocus();
        field.setText(text);
        settle();
    }

    public void tap(String id) throws Exception {
        View view = find(id);
        // performClick returns false when no click listener ran, which is reported instead of
        // passing silently.
        if (!view.performClick()) throw new IllegalArgumentException(id + " does not react to a tap");
        settle();
    }

    /** Taps row ROW of a list. */
    public void tap(String id, int row) throws Exception {
        View list = find(id);
        if (list instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) list;
            // The row may be off screen; scrolling and then settling lets the layout bind a view
            // holder for it.
            rv.scrollToPosition(row);
            settle();
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(row);
            // Still null when the row was not laid out, for example a row past the adapter's end.
            if (holder == null) throw new IllegalArgumentException(id + " has no row " + row);
            holder.itemView.performClick();
        } else {
            AbsListView lv = (AbsListView) list;
            // An AbsListView's children are only its visible rows: first visible 3 and row 5 give
            // child 2.
            View child = lv.getChildAt(row - lv.getFirstVisiblePosition());
            lv.performItemClick(child, row, lv.getItemIdAtPosition(row));
        }
        settle();
    }

    /** Drags a list up to its end. */
    public void scroll(String id) throws Exception {
        ((RecyclerView) find(id)).scrollBy(0, 100000);
        // The distance is far beyond any list's length, so the scroll stops at the last row;
        // settle then runs any work that reaching the end posts.
        settle();
    }

    public void back() throws Exception {
        // An open dialog takes the back press before the activity, as on a phone.
        Dialog dialog = dialog();
        if (dialog != null) dialog.onBackPressed();
        else top().onBackPressed();
        settle();
    }

    /** Answers the pending permission request as a user who grants it. */
    public void allow() throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request == null || request == answered) throw new IllegalStateException("no permission is asked for");
        answered = request;
        // Grants at the app level, so later permission checks by the app succeed.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // One PERMISSION_GRANTED for each requested name, in the same order.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // answered as the system answers, which also ends the activity's pending request
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The Activity method is not public, so it is called by reflection with the request code
        // the app asked with.
        ReflectionHelpers.callInstanceMethod(Activity.class, top(), "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        settle();
    }

    /** Puts a QR code of TEXT before the camera: one preview frame, as the camera hands it on. */
    public void scan(String text) throws Exception {
        ZXingScannerView scanner = null;
        for (View root : roots()) {
            // Takes the first scanner found, activity screen before dialog.
            if (scanner == null) scanner = find(root, ZXingScannerView.class);
        }
        if (scanner == null) throw new IllegalStateException("no scanner on the screen");
        Camera camera = Camera.open();
        // The preview size of the camera registered in launch sets the frame's dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width, height = size.height;
        // The code fills half the shorter side: a 640x480 preview gives a 240x240 square.
        int side = Math.min(width, height) / 2;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21: a grey plane of luminance, then the colour plane, left neutral
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 leaves the colour bytes neutral; the luminance bytes are all overwritten below.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Offsets centre the square: with 640x480 and side 240, qx = x - 200 and qy = y -
                // 120.
                int qx = x - (width - side) / 2, qy = y - (height - side) / 2;
                boolean dark = qx >= 0 && qy >= 0 && qx < side && qy < side && qr.get(qx, qy);
                // Dark modules are black (0), and everything else, the margin included, is white
                // (255).
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        // Handed straight to the scanner's preview callback, as the camera would deliver it.
        scanner.onPreviewFrame(frame, camera);
        camera.release();
        settle();
    }

    /** Writes a PNG of the screen, with the open dialog drawn over it, once its images have arrived. */
    public void shot(String file) throws Exception {
        settle();
        long deadline = System.currentTimeMillis() + IMAGE_WAIT_MS;
        // Polls until no shown image view waits or 5 seconds have passed, settling between polls
        // so network callbacks land.
        while (roots().stream().anyMatch(Phone::fetching) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            settle();
        }
        // the frame that starts the images' fade-in, then the frame once it is done
        draw();
        // More looper time than the fade, so the second draw shows the images fully faded in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FADE_MS));
        try (OutputStream out = new FileOutputStream(file)) {
            draw().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private Bitmap draw() {
        View screen = top().getWindow().getDecorView();
        // The bitmap takes the activity decor's size. A dialog is drawn centred over a
        // half-transparent black layer: a screen 1080 wide and a dialog 800 wide give a shift of
        // 140.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View decor = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.translate((screen.getWidth() - decor.getWidth()) / 2f, (screen.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
        }
        return bitmap;
    }

    /** Whether a shown image view still waits for the image it asked for. */
    private static boolean fetching(View view) {
        if (!visible(view)) return false;
        if (view instanceof GenericDraweeView) {
            GenericDraweeView image = (GenericDraweeView) view;
            return image.getController() != null && !image.getHierarchy().hasImage();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (fetching(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    /** The toasts shown since the last call. */
    public List<String> toasts() {
        // Reads only toasts past toastsSeen, then moves the mark so each toast is reported once.
        List<Toast> shown = shadowOf(app).getShownToasts();
        List<String> texts = new ArrayList<>();
        for (int i = toastsSeen; i < shown.size(); i++) {
            // The shadow's text is read by reflection; the cast to Object picks
            // String.valueOf(Object), which gives "null" for a missing text.
            texts.add(String.valueOf((Object) ReflectionHelpers.getField(shadowOf(shown.get(i)), "text")));
        }
        toastsSeen = shown.size();
        return texts;
    }

    /** The screen as text: the top activity, the open dialog, each shown view, list rows, toasts. */
    public String show() {
        // Needs an open app, since top() is dereferenced.
        StringBuilder out = new StringBuilder("== " + top().getClass().getSimpleName() + " ==\n");
        List<View> roots = roots();
        print(roots.get(0), out, "");
        if (roots.size() > 1) {
            out.append("== dialog ==\n");
            print(roots.get(1), out, "");
        }
        // toasts() moves the seen mark, so toasts printed here won't come back from the next
        // toasts() call.
        for (String toast : toasts()) out.append("toast: ").append(toast).append('\n');
        return out.toString();
    }

    /**
     * Flattens a row to one line. A visible TextView gives its trimmed text, with a checkable one
     * prefixed [x] or [ ]. A group joins its children's non-empty texts with " | ", so a row with
     * "Alice" and "5" gives "Alice | 5".
     */
    private static String texts(View view) {
        if (!visible(view)) return "";
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (view instanceof Checkable) text = (((Checkable) view).isChecked() ? "[x] " : "[ ] ") + text;
            return text;
        }
        StringBuilder joined = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) joined.append(joined.length() > 0 ? " | " : "").append(text);
            }
        }
        return joined.toString();
    }

    private static void print(View view, StringBuilder out, String indent) {
        if (!visible(view)) return;
        String id = idName(view);
        String line = view.getClass().getSimpleName();
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            line += " \"" + tv.getText() + "\"";
            // An empty field shows its hint, so blank inputs can still be told apart.
            if (tv.getText().length() == 0 && tv.getHint() != null) line += " (hint: " + tv.getHint() + ")";
        }
        if (view instanceof WebView) line += " url=" + ((WebView) view).getUrl();
        boolean list = view instanceof RecyclerView || view instanceof AbsListView;
        // containers are printed only where a tap reaches them
        boolean shown = view instanceof ViewGroup && !(view instanceof WebView)
                ? view.isClickable() || list || view instanceof ZXingScannerView
                : id != null || view instanceof TextView;
        // Views that are not groups print only when they have an id name or are TextViews. A view
        // with no id prints "-" in the id's place, and children of a printed line are indented two
        // more spaces.
        if (shown) out.append(indent).append(id != null ? id : "-").append(' ').append(line).append('\n');
        // A list prints each attached row as one flattened line tagged with its position, which
        // tap ID ROW takes, and its children are not walked further.
        if (list) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View row = group.getChildAt(i);
                // RecyclerView reports each child's adapter position; for an AbsListView it is the
                // first visible position plus the child index.
                int position = view instanceof RecyclerView ? ((RecyclerView) view).getChildAdapterPosition(row)
                        : ((AbsListView) view).getFirstVisiblePosition() + i;
                out.append(indent).append("  [").append(position).append("] ").append(texts(row)).append('\n');
            }
            return;
        }
        // Scanner and WebView internals are not walked.
        if (view instanceof ViewGroup && !(view instanceof ZXingScannerView) && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), out, shown ? indent + "  " : indent);
        }
    }
}
