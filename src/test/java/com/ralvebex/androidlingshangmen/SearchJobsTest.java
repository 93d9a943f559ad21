/*
 * Robolectric tests that cover search and its history, product results, service categories, the
 * product page and the shop page against the stub host. Each test seeds the host's shared store
 * through make and comment, and unmake removes those entries after it. Titles, prices and counts
 * come from a per-test counter k: products are titled word-k, priced 10+k, with sales k*5%13 and
 * evaluations k*3%13. This fixes every expected sort order, for example sales descending over k
 * 1..6 gives 5, 2, 4, 1, 6, 3. List checks go through eventually, which retries until loads that
 * finish later have landed.
 */
package com.ralvebex.androidlingshangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvebex.androidlingshangmen.activity.MainActivity;
import com.ralvebex.androidlingshangmen.adapter.SearchAdapter;
import com.ralvebex.androidlingshangmen.dao.KeywordDao;
import com.ralvebex.androidlingshangmen.dao.ShopCartDao;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Condition;
import com.ralvebex.androidlingshangmen.pojo.Package;
import com.ralvebex.androidlingshangmen.pojo.Product;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.host.Host;

/** Jobs 6-10: search and its history, product results, service categories, product page, shop page. */
public class SearchJobsTest extends JobTest {
    /**
     * Ids of the shops and products this test put into the store, removed in unmake.
     */
    private final List<String> made = new ArrayList<>();
    /**
     * The comment objects this test added; unmake removes them from the shared list by equality.
     */
    private final List<JsonObject> madeComments = new ArrayList<>();
    /**
     * Product number across all make calls of one test. JUnit creates a new instance for each test
     * method, so numbering starts at 1 again in each test.
     */
    private int k;

    // ---- jobs ----

    @Test
    public void searchByWordSavesTapsAndClearsHistory() throws Exception {
        // The counter carries over between calls, so the first word's only product is w1-1 and the
        // second word's is w2-2.
        String w1 = make("store", "c1", 1), w2 = make("store", "c2", 1);
        MainActivity main = main().get();
        click(main, R.id.ivSearch);
        ActivityController<? extends Activity> searchScreen = follow(main);
        Activity search = searchScreen.get();
        // With no history, the screen ends with the hot words followed by an empty history
        // heading.
        assertTrue(screen(search), screen(search).endsWith("热门搜索\n保洁\n空调清洗\n苹果\n啤酒\n开锁\n历史搜索"));

        // A blank word is refused with a toast and starts no screen.
        search(search, " ");
        assertEquals("请输入商品或商家名称", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        for (String word : new String[]{w1, w2}) {
            search(search, word);
            Activity next = follow(search).get();
            rows(next, R.id.lvGoods, word + "-" + (word.equals(w1) ? 1 : 2));
            click(next, R.id.ivBack);
            // Pausing and resuming the search screen makes it read the history again, so each word
            // shows up after coming back.
            searchScreen.pause().resume();
            Host.settle();
        }
        // Words are listed in the order they were first searched, followed by the clear button.
        assertTrue(screen(search), screen(search).endsWith("历史搜索\n" + w1 + "\n" + w2 + "\n清除历史记录"));

        tapRow(search, R.id.lvKeyword, w1);
        rows(follow(search).get(), R.id.lvGoods, w1 + "-1");
        // Tapping a hot word searches for it, which finds a product that is already in the stub
        // catalog.
        tapRow(search, R.id.lvClass, "啤酒");
        rows(follow(search).get(), R.id.lvGoods, "青岛啤酒 500ml*12听");

        click(byText(search, "清除历史记录"));
        assertTrue(screen(search), screen(search).endsWith("历史搜索"));
    }

    @Test
    public void productResultsFilterByCategorySortPageAndFlyToTheCart() throws Exception {
        // Twelve store products priced 11 to 22, with w-1 the cheapest.
        String w = make("store", "c3", 12);
        MainActivity main = main().get();
        tapRow(main, R.id.gvQuick, "酒水");
        Activity next = follow(main).get();
        assertTrue(byText(next, "酒水").isSelected());
        assertFalse(byText(next, "全部").isSelected());

        search(next, w);
        // The first page shows the ten highest-numbered products; the pull below adds w-2 and w-1.
        rows(next, R.id.lvGoods, names(w, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3));
        offline(() -> pull(next.findViewById(R.id.lvGoods), true)); // a failed next page is asked for again
        pull(next.findViewById(R.id.lvGoods), true);
        rows(next, R.id.lvGoods, names(w, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1));
        click(next, R.id.llPrice);
        // Sorting by price starts again from page 1, so only the ten cheapest are listed, in
        // rising price order.
        rows(next, R.id.lvGoods, names(w, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10));

        ((ListView) next.findViewById(android.R.id.list)).setSelection(0);
        // Lets the scroll to the top take effect so the row for w-1 is laid out before it is
        // looked up.
        Host.settle();
        rowOf(next.findViewById(R.id.lvGoods), w + "-1").findViewById(R.id.tvAddShop).performClick();
        assertEquals("成功加入购物车", ShadowToast.getTextOfLatestToast());
        // Right after adding, a flying "+1" is on screen and the cart badge is still hidden; once
        // settled, the "+1" is gone and the badge shows 1.
        assertTrue(screen(next).endsWith("+1"));
        assertEquals(View.GONE, next.findViewById(R.id.tvShopCount).getVisibility());
        Host.settle();
        assertFalse(screen(next).endsWith("+1"));
        assertTrue(next.findViewById(R.id.tvShopCount).isShown());
        assertEquals("1", text(next, R.id.tvShopCount));

        // A category with none of these products shows the empty-list message.
        tapRow(next, R.id.lvClass, "零食饮料");
        rows(next, R.id.lvGoods);
        assertTrue(screen(next).contains("目前没有数据"));
        tapRow(next, R.id.lvClass, "全部");
        // Going back to all categories keeps the price sort chosen earlier.
        rows(next, R.id.lvGoods, names(w, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
    }

    @Test
    public void serviceCategoriesBrowseIntoResults() throws Exception {
        // Two service products in category c22, numbered 1 and 2.
        String w = make("service", "c22", 2);
        MainActivity main = main().get();
        tapRow(main, R.id.gvService, "家电清洗");
        Activity browser = follow(main).get();
        // The left column lists top categories; the right shows the children of the selected one,
        // and changing the selection replaces them.
        sees(browser, "家庭保洁\n家电清洗\n维修安装\n月嫂保姆\n空调清洗\n油烟机清洗");
        tapRow(browser, R.id.lvServiceClass, "维修安装");
        sees(browser, "月嫂保姆\n水电维修\n开锁换锁");

        tapRow(browser, R.id.lvServiceClass, "家电清洗");
        tapRow(browser, R.id.gvService, "油烟机清洗");
        // Results list a catalog service first, then this test's two services, highest number
        // first.
        rows(follow(browser).get(), R.id.lvGoods, "油烟机深度清洗", w + "-2", w + "-1");

        // An empty word is refused with the same toast as a blank one.
        search(browser, "");
        assertEquals("请输入商品或商家名称", ShadowToast.getTextOfLatestToast());
        search(browser, w);
        rows(follow(browser).get(), R.id.lvGoods, names(w, 2, 1));
    }

    @Test
    public void productPageCollectsAddsToCartSharesAndShowsComments() throws Exception {
        // The one product is k=1, so its price is 10+1=11 and its sales are 1*5%13=5, which the
        // head row shows below.
        String w = make("store", "c1", 1);
        comment(w + "-1", "包装很好，很新鲜", false);
        comment(w + "-1", "送货快", true);
        MainActivity main = mainSignedIn().get();
        Activity results = searchResults(main, w);
        Activity detail = openProduct(results, R.id.lvGoods, w + "-1");
        commentsShown(detail);
        // Four rows: the head, the two comments and the foot.
        assertEquals(4, ((ListView) detail.findViewById(R.id.lvComment)).getCount());
        assertTrue(Host.texts(header(detail)).containsAll(Arrays.asList(w + "-1", "¥11.00", "月销5")));

        click(detail, R.id.tvCollect);
        toast("收藏成功");
        // Reopening the product reads the collected state back from the server, so each new screen
        // shows the state the previous one left.
        Activity again = openProduct(results, R.id.lvGoods, w + "-1");
        commentsShown(again);
        assertEquals(R.drawable.ic_collect_down, collectIcon(again));
        click(again, R.id.tvCollect);
        toast("取消收藏成功");
        Activity third = openProduct(results, R.id.lvGoods, w + "-1");
        commentsShown(third);
        assertEquals(R.drawable.ic_collect, collectIcon(third));

        // Both adds go to the first detail screen, so the badge and the stored cart count both
        // read 2.
        click(detail, R.id.tvAddShop);
        click(detail, R.id.tvAddShop);
        assertEquals("成功加入购物车", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(detail, R.id.tvShopCount));
        assertEquals(2, ShopCartDao.getInstance(detail).totalCount());

        click(detail, R.id.tvShare);
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(Arrays.asList("分享到", "微信", "微信朋友圈")));
        ShadowDialog.getLatestDialog().dismiss();

        click(byText(header(detail), "查看全部评价 >"));
        Activity comments = follow(detail).get();
        sees(comments, "包装很好，很新鲜");
        // The anonymous comment was added later and comes first, shown with the anonymous label
        // instead of a name; the earlier one shows its stored name.
        assertTrue(screen(comments), screen(comments).matches("(?s).*匿名\n.*送货快\n赵\\*\\*\n.*包装很好，很新鲜.*"));
        // Ten more comments make twelve, so a refresh shows 10 and the next page brings it to 12.
        for (int i = 0; i < 10; i++) comment(w + "-1", "好评" + i, false);
        View list = comments.findViewById(R.id.lvComment);
        pull(list, false);
        eventually(() -> assertEquals(10, rowCount(list)));
        offline(() -> pull(list, true)); // a failed next page is asked for again
        pull(list, true);
        eventually(() -> assertEquals(12, rowCount(list)));
    }

    /** Issue 9 #7: a condition chosen again replaces the earlier option, and only the new one goes to checkout. */
    @Test
    public void serviceConditionsChosenAgainGoToCheckoutOnce() throws Exception {
        MainActivity main = mainSignedIn().get();
        tapRow(main, R.id.gvService, "家庭保洁");
        Activity browser = follow(main).get();
        tapRow(browser, R.id.gvService, "日常保洁");
        Activity detail = openProduct(follow(browser).get(), R.id.lvGoods, "日常保洁 家庭清洁");
        commentsShown(detail);
        click(detail, R.id.tvAddShop);
        // Adding to the cart before choosing a required condition names the first missing one in a
        // toast.
        assertEquals("请选择房屋面积", ShadowToast.getTextOfLatestToast());

        choose(detail, "请选择房屋面积", "60㎡以下");
        // After a choice, the row reads "name：option", and choosing again through that row
        // replaces the option.
        choose(detail, "房屋面积：60㎡以下", "90㎡以上");
        choose(detail, "请选择是否有宠物", "有");
        click(detail, R.id.tvCollect); // collecting keeps the chosen conditions
        toast("收藏成功");
        assertEquals(R.drawable.ic_collect_down, collectIcon(detail));
        // With both conditions chosen, adding opens a package popup, and submitting a package
        // starts checkout.
        click(detail, R.id.tvAddShop);
        PopupWindow packages = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(packages.isShowing());
        tapRow(packages.getContentView().findViewById(R.id.gvPack), "3小时");
        click(packages.getContentView().findViewById(R.id.tvSubmit));

        Intent checkout = shadowOf(detail).getNextStartedActivity();
        // The conditions and the package travel to checkout as serializable extras.
        @SuppressWarnings("unchecked")
        List<Condition> conditions = (List<Condition>) checkout.getSerializableExtra("EXTRA_KEY_CONDITION");
        assertEquals(Arrays.asList("90㎡以上"), conditions.get(0).options);
        assertEquals(Arrays.asList("有"), conditions.get(1).options);
        assertEquals("3小时", ((Package) checkout.getSerializableExtra("EXTRA_KEY_PACKAGE")).name);
        // The checkout screen shows the chosen package as one visit of 180 minutes.
        sees(Host.start(checkout).get(), "日常保洁 家庭清洁\n洁净家政服务\n时间：1次*180分钟\n¥110.00");
    }

    /** Also issue 9 #4: a new sort after paging starts again from page 1, so its rows replace the old ones. */
    @Test
    public void shopPageShowsInfoPagesSortsAndOpensItsPhoto() throws Exception {
        // Twelve service products in one shop; w-12 is the newest.
        String w = make("service", "c31", 12);
        MainActivity main = main().get();
        Activity detail = openProduct(searchResults(main, w), R.id.lvGoods, w + "-12");
        ListView lines = detail.findViewById(R.id.lvComment);
        // The foot row is built straight from the adapter's last position; the shop name in it
        // fills in only after loading.
        View foot = lines.getAdapter().getView(lines.getCount() - 1, null, lines);
        eventually(() -> assertEquals(w + "小店", text(foot, R.id.tvCompany)));
        click(foot.findViewById(R.id.llCompany));
        Activity shop = follow(detail).get();
        sees(shop, w + "小店\n400-100-2000\n深圳市南山区科技路8号");

        // Ten per page as in the other lists, and the pull adds the last two.
        rows(shop, R.id.lvService, names(w, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3));
        pull(shop.findViewById(R.id.lvService), true);
        rows(shop, R.id.lvService, names(w, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1));
        click(shop, R.id.llSale);
        // Sales are k*5%13: 5→12, 10→11, 2→10, 7→9, 12→8, 4→7, 9→6, 1→5, 6→4, 11→3. Sorting them
        // from highest gives this order, and the sort replaces the twelve rows with page 1 only.
        rows(shop, R.id.lvService, names(w, 5, 10, 2, 7, 12, 4, 9, 1, 6, 11));

        click(shop, R.id.ivShop);
        Activity photo = follow(shop).get();
        // A single shop photo gives the title 1/1, and the path passed is the shop's cover image.
        assertEquals("1/1", photo.getTitle().toString());
        assertTrue(photo.getIntent().getStringArrayListExtra("EXTRA_PHOTO_PATHS").get(0).endsWith("/images/shop/" + w + ".png"));
    }

    // ---- rules ----

    @Test
    public void historyKeepsEachWordOnceInFirstSearchOrderAndStartsOverAfterClear() {
        // Works on the keyword store directly, without any screen.
        KeywordDao history = KeywordDao.getInstance(RuntimeEnvironment.getApplication());
        history.insert("牛奶");
        history.insert("洗衣液");
        // Inserting a word again keeps it once and at its first position.
        history.insert("牛奶");
        assertEquals(Arrays.asList("牛奶", "洗衣液"), history.getKeyword());
        history.clear();
        assertEquals(Collections.emptyList(), history.getKeyword());
        history.insert("洗衣液");
        assertEquals(Arrays.asList("洗衣液"), history.getKeyword());
    }

    @Test
    public void searchSendsTheChosenSortAndTheScreensType() throws Exception {
        // The same word gets store products k 1..3 and, through the second make, service products
        // k 4..6 in a separate shop.
        String w = make("store", "c3", 3);
        make(w, "service", "c21", 3);
        MainActivity main = main().get();
        Activity all = searchResults(main, w);
        // Without a type, the search returns both kinds, six in all.
        rows(all, R.id.lvGoods, names(w, 6, 5, 4, 3, 2, 1));
        click(all, R.id.llSale);
        // Sales k*5%13 for k 1..6 are 5, 10, 2, 7, 12, 4, so highest first gives 5, 2, 4, 1, 6, 3;
        // the second click reverses the order.
        rows(all, R.id.lvGoods, names(w, 5, 2, 4, 1, 6, 3));
        click(all, R.id.llSale);
        rows(all, R.id.lvGoods, names(w, 3, 6, 1, 4, 2, 5));
        click(all, R.id.llEvaluate);
        // Evaluations k*3%13 for k 1..6 are 3, 6, 9, 12, 2, 5, so highest first gives 4, 3, 2, 6,
        // 1, 5.
        rows(all, R.id.lvGoods, names(w, 4, 3, 2, 6, 1, 5));

        tapRow(main, R.id.gvQuick, "酒水");
        Activity store = follow(main).get();
        search(store, w);
        // A store screen sends the store type, so only k 1..3 come back; picking all categories
        // does not widen this.
        rows(store, R.id.lvGoods, names(w, 3, 2, 1));
        tapRow(store, R.id.lvClass, "全部");
        rows(store, R.id.lvGoods, names(w, 3, 2, 1));
        tapRow(main, R.id.gvService, "家电清洗");
        Activity browser = follow(main).get();
        search(browser, w);
        // A search from the service browser returns only the services, k 4..6.
        rows(follow(browser).get(), R.id.lvGoods, names(w, 6, 5, 4));
    }

    @Test
    public void searchRowsReportAddToCartAndKeepPricesWhenReused() {
        android.content.Context host = RuntimeEnvironment.getApplication();
        ViewGroup parent = new FrameLayout(host);
        Product good = product("g1", "store", 12.5), service = product("g2", "service", 80);
        // The adapter is used alone, outside any activity, to check row reuse.
        SearchAdapter adapter = new SearchAdapter(2);
        adapter.setData(Arrays.asList(good, service));
        List<int[]> reported = new ArrayList<>();
        // Each add-to-cart click reports one int array, which the list collects.
        adapter.setAddItemClick(reported::add);

        View goodRow = adapter.getView(0, null, parent), serviceRow = adapter.getView(1, null, parent);
        // Service rows hide both the add button and the price.
        assertEquals(View.GONE, serviceRow.findViewById(R.id.tvAddShop).getVisibility());
        assertEquals(View.GONE, serviceRow.findViewById(R.id.tvPrice).getVisibility());
        goodRow.findViewById(R.id.tvAddShop).performClick();
        goodRow.findViewById(R.id.tvAddShop).performClick();
        assertEquals(2, reported.size());
        assertEquals(2, reported.get(0).length);
        assertEquals(2, ShopCartDao.getInstance(host).totalCount());
        // Two adds raise the cart count to 2 but list the product id once among the selected
        // products.
        assertEquals(1, Collections.frequency(SettingsManager.getSelectProduct(), "g1"));

        // The hidden service row is passed back as the convertView for the good row, so the price
        // must become visible again, formatted with two decimals, and the add button must still
        // work.
        View reused = adapter.getView(0, serviceRow, parent);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.tvPrice).getVisibility());
        assertEquals("¥12.50", ((TextView) reused.findViewById(R.id.tvPrice)).getText().toString());
        reused.findViewById(R.id.tvAddShop).performClick();
        assertEquals(3, reported.size());
        assertEquals(3, ShopCartDao.getInstance(host).totalCount());
    }

    // ---- helpers ----

    /** Puts a shop of this type and n products titled word-k on the server; gone after the test. */
    private String make(String type, String categoryId, int n) throws Exception {
        // nanoTime mod 10^8 written in base 36 gives a short word that differs between runs, so
        // rows left over from another run do not match the search.
        return make("zq" + Long.toString(System.nanoTime() % 100000000L, 36), type, categoryId, n);
    }

    @SuppressWarnings("unchecked")
    private String make(String word, String type, String categoryId, int n) throws Exception {
        // Shops are keyed word+type, so one word can own both a store shop and a service shop.
        Map<String, JsonObject> shops = (Map<String, JsonObject>) store("shops"), products = (Map<String, JsonObject>) store("products");
        // All edits to the shared store hold the lock on store(null).
        synchronized (store(null)) {
            shops.put(word + type, JsonParser.parseString("{id:'" + word + type + "',type:'" + type + "',name:'" + word
                    + "小店',cover:'/images/shop/" + word + ".png',serviceNum:'400-100-2000',location:'深圳市南山区科技路8号'}").getAsJsonObject());
            made.add(word + type);
            for (int i = 0; i < n; i++) {
                // The counter is advanced before use, so the first product is word-1.
                String id = word + "-" + ++k;
                // Gson's parser accepts the unquoted keys and single quotes used here. Only
                // service products get a package, priced the same as the product.
                products.put(id, JsonParser.parseString("{id:'" + id + "',type:'" + type + "',shopId:'" + word + type + "',_categoryId:'"
                        + categoryId + "',title:'" + id + "',cover:'/images/product/" + id + ".png',city:'',price:" + (10 + k)
                        + ",sales:" + k * 5 % 13 + ",evaluations:" + k * 3 % 13 + ",star:4.5,active:true,packages:"
                        + ("service".equals(type) ? "[{id:'" + id + "k',name:'1次',price:" + (10 + k) + ",time:'60',count:1}]" : "[]")
                        + "}").getAsJsonObject());
                made.add(id);
            }
        }
        return word;
    }

    @SuppressWarnings("unchecked")
    private void comment(String productId, String content, boolean anonymous) throws Exception {
        // The id combines the product id with the count of comments made so far. createdAt adds
        // that count to the current time, so comments made within one millisecond still get
        // increasing times.
        JsonObject c = JsonParser.parseString("{id:'" + productId + "r" + madeComments.size() + "',productId:'" + productId
                + "',_name:'赵**',star:5,img:[],isAnonymous:" + anonymous + ",createdAt:'" + (System.currentTimeMillis() + madeComments.size())
                + "'}").getAsJsonObject();
        // The content is set through addProperty instead of the JSON text, so its characters need
        // no escaping.
        c.addProperty("content", content);
        synchronized (store(null)) {
            ((List<JsonObject>) store("comments")).add(c);
        }
        madeComments.add(c);
    }

    @After
    @SuppressWarnings("unchecked")
    public void unmake() throws Exception {
        // Runs after every test, and takes the same lock as make and comment.
        synchronized (store(null)) {
            for (String id : made) {
                ((Map<String, JsonObject>) store("shops")).remove(id);
                ((Map<String, JsonObject>) store("products")).remove(id);
            }
            ((List<JsonObject>) store("comments")).removeAll(madeComments);
        }
    }

    /** The product page's head row (pictures, title, price, conditions), found even when scrolled away. */
    private static View header(Activity detail) {
        ListView lines = detail.findViewById(R.id.lvComment);
        // Building position 0 with no convertView gives a fresh, unattached head row even when the
        // real one is off screen.
        return lines.getAdapter().getView(0, null, lines);
    }

    /** Waits for the product's details: its latest comments, between the head and the foot rows. */
    private static void commentsShown(Activity detail) {
        // More than two rows means at least one comment has arrived between the head and the foot.
        eventually(() -> assertTrue(((ListView) detail.findViewById(R.id.lvComment)).getCount() > 2));
    }

    private static int collectIcon(Activity detail) {
        // Index 1 of the compound drawables is the top one. The shadow reports the resource id it
        // was made from.
        return shadowOf(((TextView) detail.findViewById(R.id.tvCollect)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /** Taps a condition row of the product page and picks the option on the screen it opens. */
    private static void choose(Activity detail, String row, String option) throws Exception {
        // The row is found by its current label, which reads "请选择…" before a choice and
        // "name：option" after one.
        click(byText(header(detail), row));
        Activity select = follow(detail).get();
        tapRow(select, R.id.lvType, option);
        // Hands the option screen's result back to the product page, as if the option screen had
        // finished.
        result(detail, select);
    }

    private static List<String> names(String word, int... ks) {
        List<String> out = new ArrayList<>();
        for (int n : ks) {
            out.add(word + "-" + n);
        }
        return out;
    }

    private static void rows(Activity screen, int id, String... titles) {
        rows(screen, id, Arrays.asList(titles));
    }

    private static void rows(Activity screen, int id, List<String> titles) {
        // Retries until the list's product titles equal the expected list, both order and count.
        eventually(() -> assertEquals(titles, titles(screen, id)));
    }

    private static void sees(Activity screen, String text) {
        eventually(() -> assertTrue(screen(screen), screen(screen).contains(text)));
    }

    /** The product titles of a pulled list, in list order. */
    private static List<String> titles(Activity screen, int id) {
        // getItemAtPosition also counts header and footer rows, so only Product items are
        // collected.
        ListView list = ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Product) {
                out.add(((Product) list.getItemAtPosition(i)).title);
            }
        }
        return out;
    }
}
