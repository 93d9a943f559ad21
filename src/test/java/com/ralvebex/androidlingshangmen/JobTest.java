package com.ralvebex.androidlingshangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralvebex.androidlingshangmen.activity.MainActivity;
import com.ralvebex.androidlingshangmen.activity.login.RegisterActivity;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.REST;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.dao.ShopCartDao;
import com.ralvebex.androidlingshangmen.dao.KeywordDao;
import com.ralvebex.androidlingshangmen.manager.LoginManager;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Address;
import com.ralvebex.androidlingshangmen.pojo.Category;
import com.ralvebex.androidlingshangmen.pojo.Order;
import com.ralvebex.androidlingshangmen.pojo.PayOrder;
import com.ralvebex.androidlingshangmen.pojo.Product;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubs.host.Host;
import stubs.server.MockServer;

/**
 * Base of the job tests: each test runs the app as a user does, under Robolectric against the
 * replacement server started once in this JVM. The app's singletons outlive a test's application,
 * so they are dropped before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    /** 张三, the seed account with a balance and points; its password is 123456. */
    static final String ZHANG = "13800000000";
    private static final AtomicInteger MOBILES = new AtomicInteger();

    @Before
    public void connect() throws Exception {
        for (Class<?> type : new Class<?>[]{LoginManager.class, ShopCartDao.class, KeywordDao.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        SettingsManager.destroy();
        SettingsManager.init(RuntimeEnvironment.getApplication());
        Host.connect();
    }

    /** A location fix or server version a test sets (stub.location, stub.server.version) lasts for that test only. */
    @After
    public void clearStubProperties() {
        System.clearProperty("stub.location");
        System.clearProperty("stub.server.version");
    }

    protected static MockServer server() {
        return Host.server();
    }

    /** The replacement server's data of this name, or with a null name its store itself (also its lock). */
    @SuppressWarnings("unchecked")
    protected static <T> T store(String name) throws Exception {
        Field field = MockServer.class.getDeclaredField("store");
        field.setAccessible(true);
        Object store = field.get(server());
        if (name == null) {
            return (T) store;
        }
        Field data = store.getClass().getDeclaredField(name);
        data.setAccessible(true);
        return (T) data.get(store);
    }

    /** A mobile number no other test has used, so each test makes its own account. */
    protected static String newMobile() {
        return String.format("177%08d", (System.nanoTime() / 1000 + MOBILES.incrementAndGet()) % 100000000);
    }

    /** Starts the launcher as the home screen does; later starts go straight to the main screen. */
    protected static ActivityController<? extends Activity> launch() throws Exception {
        return Host.launch();
    }

    /** Starts the activity the given one asked for last, as Android would. */
    protected static ActivityController<? extends Activity> follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return Host.start(next);
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(View view) {
        view.performClick();
        Host.settle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String screen(Activity activity) {
        return String.join("\n", Host.texts(activity.getWindow().getDecorView()));
    }

    /**
     * Signs a new account in by SMS code through the app's own screen, as a user does. The screen then
     * sends the user back to the running main screen, which gets that intent as a device hands it over.
     */
    protected static String signIn(ActivityController<MainActivity> main) throws Exception {
        String mobile = newMobile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra("REGISTER_OR_FORGET", 3);
        Activity register = Host.start(intent).get();
        type(register, R.id.edtPhone, mobile);
        click(register, R.id.tvSend);
        type(register, R.id.edtValidate, server().lastSmsCode(mobile));
        click(register, R.id.tvNext);
        toMain(main, register);
        return mobile;
    }

    /** The main screen with a new account signed in. */
    protected static ActivityController<MainActivity> mainSignedIn() throws Exception {
        ActivityController<MainActivity> main = main();
        signIn(main);
        return main;
    }

    /** Logs in by password from the Mine tab, as a user with an account does. */
    protected static void logIn(ActivityController<MainActivity> main, String mobile, String password) throws Exception {
        click(main.get(), R.id.tvMine);
        click(tab(main.get(), "Mine").findViewById(R.id.tvLogin));
        Activity login = follow(main.get()).get();
        type(login, R.id.edtPhone, mobile);
        type(login, R.id.edtPw, password);
        click(login, R.id.tvLogin);
        back(main, login);
    }

    /**
     * Hands the running main screen the intent the given screen asked for last: MainActivity is
     * singleTask, so a device delivers it to the running one's onNewIntent.
     */
    protected static void toMain(ActivityController<MainActivity> main, Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next == null ? "nothing" : next.getComponent().getClassName());
        main.newIntent(next);
        Host.settle();
    }

    /** Opens the main screen from the launcher after the guide has been seen once. */
    protected static ActivityController<MainActivity> main() throws Exception {
        SettingsManager.setFirstLaunchDone();
        Activity launcher = launch().get();
        @SuppressWarnings("unchecked")
        ActivityController<MainActivity> main = (ActivityController<MainActivity>) follow(launcher);
        return main;
    }

    /** The view of one of the main screen's tabs: "Home", "ShopCart", "Order" or "Mine". */
    protected static View tab(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Hands the child's result back to the screen that started it for a result, once the child has closed. */
    protected static void result(Activity parent, Activity child) {
        eventually(() -> assertTrue(child.getClass().getSimpleName() + " stays open", child.isFinishing()));
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Host.settle();
    }

    /** As result, and the parent comes back to the front (paused and resumed) as on a device. */
    protected static void back(ActivityController<? extends Activity> parent, Activity child) {
        result(parent.get(), child);
        parent.pause().resume();
        Host.settle();
    }

    /** Takes the steps with the server out of reach, as when the network drops, then reconnects. */
    protected static void offline(Runnable steps) {
        APIManager.setApiUrl("127.0.0.1:1");
        try {
            steps.run();
        } finally {
            Host.connect();
        }
    }

    /** Opens the screen the intent names while the server is out of reach, so what it loads at start fails. */
    protected static Activity startOffline(Intent intent) {
        Activity[] started = new Activity[1];
        offline(() -> {
            try {
                started[0] = Host.start(intent).get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        return started[0];
    }

    // ---- waiting for what the user expects ----

    /**
     * Host.settle can return before a slow answer is in: lets answers arrive until the check passes,
     * else its last failure stands.
     */
    protected static void eventually(Runnable check) {
        for (int i = 0; ; i++) {
            try {
                check.run();
                return;
            } catch (AssertionError | RuntimeException e) {
                if (i == 40) {
                    throw e;
                }
                Host.settle();
            }
        }
    }

    /** Waits as eventually does until the condition holds, and fails if it never does. */
    protected static void until(BooleanSupplier done) {
        eventually(() -> assertTrue(done.getAsBoolean()));
    }

    protected static void toast(String expected) {
        eventually(() -> assertEquals(expected, ShadowToast.getTextOfLatestToast()));
    }

    /** The message of the alert dialog showing, or null. */
    protected static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    protected static void alert(String expected) {
        eventually(() -> assertEquals(expected, alert()));
    }

    /** Taps OK on the alert dialog. */
    protected static void confirm() {
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Taps OK on the alert dialog showing, after checking its question. */
    protected static void answer(String question) {
        alert(question);
        confirm();
    }

    // ---- views, rows and fingers ----

    /** The shown views of this type under root, in layout order. */
    protected static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        find(root, type, out);
        return out;
    }

    private static <T extends View> void find(View root, Class<T> type, List<T> out) {
        if (root.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            find(((ViewGroup) root).getChildAt(i), type, out);
        }
    }

    /** The shown text view with exactly this text under root (in a list, the row need not be scrolled into sight). */
    protected static TextView byText(View root, String text) {
        for (TextView view : find(root, TextView.class)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no " + text + " in " + Host.texts(root));
    }

    protected static TextView byText(Activity screen, String text) {
        return byText(screen.getWindow().getDecorView(), text);
    }

    /** The list or grid itself, out of its pull-to-refresh frame. */
    private static AdapterView<?> unwrap(View list) {
        return (AdapterView<?>) (list instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) list).getRefreshableView() : list);
    }

    /** The shown row at this position, else the row the list's adapter makes for it. */
    private static View row(AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }

    /**
     * The position of the row of a list or grid with a text that is this text (a picture tile: that names
     * this category), else with one that holds it.
     */
    private static int position(AdapterView<?> list, String text) {
        for (boolean exact : new boolean[]{true, false}) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                List<String> texts = Host.texts(row(list, i));
                Object item = list.getAdapter().getItem(i);
                if (exact ? texts.contains(text) || item instanceof Category && text.equals(((Category) item).name)
                        : texts.toString().contains(text)) {
                    return i;
                }
            }
        }
        throw new AssertionError("no row " + text + " in " + Host.texts(list));
    }

    protected static View rowOf(View list, String text) {
        AdapterView<?> adapterView = unwrap(list);
        return row(adapterView, position(adapterView, text));
    }

    /** Taps the row at this position as a finger does: the row's own click handler, else the list's. */
    private static void tapAt(AdapterView<?> list, int position) {
        View row = row(list, position);
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        Host.settle();
    }

    /** Taps the shown row that holds this view. */
    protected static void tap(View list, View inRow) {
        AdapterView<?> adapterView = unwrap(list);
        while (inRow.getParent() != adapterView) {
            inRow = (View) inRow.getParent();
        }
        tapAt(adapterView, adapterView.getPositionForView(inRow));
    }

    protected static void tapRow(View list, String text) {
        AdapterView<?> adapterView = unwrap(list);
        tapAt(adapterView, position(adapterView, text));
    }

    protected static void tapRow(Activity screen, int listId, String text) {
        tapRow(screen.findViewById(listId), text);
    }

    /** Taps the row at this index, counted after the list's header rows. */
    protected static void tapRow(View list, int row) {
        AdapterView<?> adapterView = unwrap(list);
        tapAt(adapterView, row + (adapterView instanceof ListView ? ((ListView) adapterView).getHeaderViewsCount() : 0));
    }

    protected static void tapRow(Activity screen, int listId, int row) {
        tapRow(screen.findViewById(listId), row);
    }

    /** The rows of a list without its header and footer rows. */
    protected static int rowCount(View list) {
        ListView listView = (ListView) unwrap(list);
        return listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
    }

    /** Drags a finger over the view from (x, y) by (dx, dy) and lifts it. */
    protected static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float step = Math.min(i, 4) / 4f;
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, x + dx * step, y + dy * step, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        Host.settle();
    }

    /** Scrolls a pulled list to its top and pulls it down (refresh), or to its end and pulls it up (next page). */
    protected static void pull(View view, boolean up) {
        AbsListView list = (AbsListView) unwrap(view);
        Host.settle();
        for (int i = 0; i < 50 && list.canScrollList(up ? 1 : -1); i++) {
            list.scrollListBy(up ? list.getHeight() : -list.getHeight());
            Host.settle();
        }
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, 0, up ? -600 : 600);
    }

    // ---- search and products ----

    /** Types a word into the screen's search box and sends it from the keyboard. */
    protected static void search(Activity screen, String word) {
        type(screen, R.id.edtKeyword, word);
        ((EditText) screen.findViewById(R.id.edtKeyword)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.settle();
    }

    /** Opens search from the main screen, sends a word and returns the results screen. */
    protected static Activity searchResults(MainActivity main, String word) throws Exception {
        click(main, R.id.ivSearch);
        Activity search = follow(main).get();
        search(search, word);
        return follow(search).get();
    }

    /** Taps the product with this title in a list of products and opens its page. */
    protected static Activity openProduct(Activity screen, int listId, String title) throws Exception {
        eventually(() -> tapRow(screen, listId, title));
        return follow(screen).get();
    }

    protected static Product product(String id, String type, double price) {
        Product product = new Product();
        product.id = id;
        product.type = type;
        product.title = id;
        product.price = price;
        product.minPrice = (float) price;
        product.maxPrice = (float) price;
        return product;
    }

    // ---- photos ----

    /** Picks a new PNG from the album in the image chooser the screen opened, and waits for the upload's toast. */
    protected static File upload(Activity screen, String uploaded) throws Exception {
        int toasts = ShadowToast.shownToastCount();
        Activity chooser = Host.start(shadowOf(screen).getNextStartedActivityForResult().intent).get();
        click(chooser, R.id.tvAlbums);
        Intent album = shadowOf(chooser).getNextStartedActivityForResult().intent;
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + ".png");
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, (int) System.nanoTime());
        ImageIO.write(image, "png", picked);
        shadowOf(chooser).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        result(screen, chooser);
        until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(uploaded, ShadowToast.getTextOfLatestToast());
        return new File(shadowOf(chooser).getResultIntent().getStringExtra("path"));
    }

    /** Taps the add tile at the end of a row of photos and uploads a photo through the chooser. */
    protected static void addPhoto(Activity screen, int photosId) throws Exception {
        AdapterView<?> photos = screen.findViewById(photosId);
        tapRow(photos, photos.getAdapter().getCount() - 1);
        upload(screen, "上传成功");
    }

    // ---- the app's REST calls, as a test's preconditions ----

    protected static REST api() {
        return APIManager.buildAPI(RuntimeEnvironment.getApplication());
    }

    /** Makes one of the app's REST calls and waits for its answer. */
    @SuppressWarnings("unchecked")
    protected static <R> R await(Consumer<Callback<R>> call) {
        Object[] box = new Object[1];
        call.accept(new Callback<R>() {
            @Override
            public void success(R r, Response response) {
                box[0] = r;
            }

            @Override
            public void failure(RetrofitError error) {
                box[0] = error;
            }
        });
        until(() -> box[0] != null);
        if (box[0] instanceof RetrofitError) {
            throw (RetrofitError) box[0];
        }
        return (R) box[0];
    }

    /** Adds an address for the signed-in user; returns its id. */
    protected static String address(String name, double latitude, double longitude) {
        RequestResult<Address> r = await(cb -> api().addAddress(longitude, latitude, "male", name, "王五",
                "13700000000", "深圳市", "1栋101", cb));
        return r.data.id;
    }

    protected static String address() {
        return address("深南大道6008号", 22.5431, 114.0579);
    }

    /** A store order for tomorrow 10:00 to 11:00. */
    protected static Order storeOrder(String address, String product, int count) {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        return submit(Map.of("type", "store", "goods", List.of(Map.of("id", product, "count", count)),
                "addressId", address, "beginTime", day + " 10:00:00", "endTime", day + " 11:00:00"));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static Order submit(Map<String, ?> body) {
        RequestResult<Order> r = await(cb -> api().submitOrder(new HashMap(body), cb));
        assertTrue(r.message.descript, r.succeeded);
        return r.data;
    }

    /** Pays an order from 张三's wallet with the SMS code, as PayValidateActivity does. */
    protected static void pay(Order order) {
        JobTest.<RequestResult<?>>await(cb -> api().userRegisterSms(ZHANG, "pay", cb));
        RequestResult<PayOrder> r = await(cb -> api().payOrder(order.id, server().lastSmsCode(ZHANG), "wallet", cb));
        assertTrue(r.succeeded);
    }
}
