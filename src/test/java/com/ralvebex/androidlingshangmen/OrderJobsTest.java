/*
 * Robolectric tests that drive the orders tab of MainActivity and OrderDetailActivity against the
 * stub host, asserting on the screens after clicks and pulls. The first test creates orders
 * through the stub server, then follows a login prompt, status and type filtering, paging and
 * reloads. The second follows the detail's cancel, confirm, call, buy-again and review actions
 * into the product's comment list. Host.settle is called wherever a posted event or pending work
 * must finish before an assertion. The list helper finds each status page's list by the status
 * argument of the child fragments under the "Order" fragment.
 */
package com.ralvebex.androidlingshangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralvebex.androidlingshangmen.activity.MainActivity;
import com.ralvebex.androidlingshangmen.activity.home.GoodCommentActivity;
import com.ralvebex.androidlingshangmen.activity.login.LoginActivity;
import com.ralvebex.androidlingshangmen.activity.order.OrderDetailActivity;
import com.ralvebex.androidlingshangmen.activity.shopCart.SettlementActivity;
import com.ralvebex.androidlingshangmen.api.RequestListResult;
import com.ralvebex.androidlingshangmen.component.OrderItemView;
import com.ralvebex.androidlingshangmen.event.OrderEvent;
import com.ralvebex.androidlingshangmen.event.OrderStatus;
import com.ralvebex.androidlingshangmen.manager.LoginManager;
import com.ralvebex.androidlingshangmen.pojo.Comment;
import com.ralvebex.androidlingshangmen.pojo.Order;
import com.ralvebex.androidlingshangmen.pojo.Product;
import com.ralvebex.androidlingshangmen.pojo.ServiceDate;
import com.ralvebex.androidlingshangmen.pojo.ServiceTime;
import com.ralvebex.androidlingshangmen.pojo.Step;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import stubs.host.Host;

/** Jobs 17 and 18: the orders tab and an order's detail, with the review. */
public class OrderJobsTest extends JobTest {
    /**
     * Walks the orders tab from signed out to paging, filters and opening a row; the list counts
     * assume a page size of ten rows.
     */
    @Test
    public void ordersTabFiltersByStatusAndTypeAndPages() throws Exception {
        // The controller is kept as well as the activity because signIn needs it to sign in on
        // this screen.
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        click(main, R.id.tvOrder);
        // While signed out, the tab shows a login prompt instead of a list, and its tvLogin button
        // starts LoginActivity.
        assertTrue(screen(main).contains("登录后查看订单"));
        click(tab(main, "Order").findViewById(R.id.tvLogin));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        signIn(controller);
        assertEquals(View.GONE, tab(main, "Order").findViewById(R.id.relNoLogin).getVisibility());
        assertTrue(screen(main).contains("您还没有相关订单"));

        String address = address();
        // Eleven store orders plus one service order make twelve, so page 1 holds 10 rows and page
        // 2 holds the remaining 2.
        for (int i = 0; i < 11; i++) storeOrder(address, "p4", 1);
        Order service = serviceOrder(address);
        // A pull with false refreshes from the top and one with true asks for the next page, as
        // the counts 10 and then 12 below show.
        pull(list(main, 0), false);
        assertEquals(10, rowCount(list(main, 0)));
        assertTrue(screen(main).contains(service.num));
        // This next-page request fails while offline, so the count stays at 10 until the following
        // pull asks for the same page again.
        offline(() -> pull(list(main, 0), true));
        pull(list(main, 0), true);
        assertEquals(12, rowCount(list(main, 0))); // the page that failed loads on the next pull
        click(main, R.id.tvHomeTitle);
        // The filter popup is fetched once and kept, and its content view is clicked again further
        // down when the title reopens it.
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(filter.getContentView().findViewById(R.id.relAll));
        assertEquals(10, rowCount(list(main, 0))); // a new filter reloads from page 1
        pull(list(main, 0), true);
        assertEquals(12, rowCount(list(main, 0)));
        // If this event appended page 2 again the count would be 22, and if it kept the rows it
        // would be 12; 10 means the list reloads from page 1.
        EventBus.getDefault().post(new OrderEvent()); // as a new order placed at checkout posts it
        Host.settle();
        assertEquals(10, rowCount(list(main, 0))); // so does an order event, without page 2 twice

        // The complete tab (status page 2) has no rows because none of the new orders is finished,
        // while the ongoing tab (page 1) shows the first ten.
        click(main, R.id.tvFinish);
        pull(list(main, 2), false);
        assertEquals(0, rowCount(list(main, 2)));
        click(main, R.id.tvUnFinish);
        pull(list(main, 1), false);
        assertEquals(10, rowCount(list(main, 1)));

        click(main, R.id.tvHomeTitle);
        click(filter.getContentView().findViewById(R.id.relStore));
        // Choosing the store filter renames the title and reloads the current page with store
        // orders only.
        assertEquals("商品订单", text(main, R.id.tvHomeTitle));
        assertEquals(10, rowCount(list(main, 1)));
        ListView store = list(main, 1).getRefreshableView();
        // Counting starts after the header views, because header rows are not orders in the
        // adapter.
        for (int i = store.getHeaderViewsCount(); i < store.getAdapter().getCount(); i++)
            assertEquals("store", ((Order) store.getAdapter().getItem(i)).type);
        click(main, R.id.tvHomeTitle);
        click(filter.getContentView().findViewById(R.id.relService));
        assertEquals("服务订单", text(main, R.id.tvHomeTitle));
        // Only the single service order is left under the service filter.
        assertEquals(1, rowCount(list(main, 1)));
        // Leaving the tab and coming back keeps the chosen filter and its title.
        click(main, R.id.tvHome);
        click(main, R.id.tvOrder);
        assertEquals("服务订单", text(main, R.id.tvHomeTitle));
        tapRow(list(main, 1), 0);
        assertTrue(screen(follow(main).get()).contains(service.num));
    }

    @Test
    public void orderDetailCancelsConfirmsCallsBuysAgainAndReviews() throws Exception {
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        // Signs in as a fixed test account so that pay can charge its balance.
        logIn(controller, ZHANG, "123456");
        String address = address();
        // The paid order is placed first and the unpaid one last; the list shows the unpaid one at
        // row 0 and the paid one at row 1.
        Order paid = storeOrder(address, "p4", 1);
        pay(paid);
        Order open = storeOrder(address, "p2", 1);
        click(main, R.id.tvOrder);

        tapRow(list(main, 0), 0);
        Activity detail = follow(main).get();
        assertTrue(screen(detail).contains(open.num));
        assertEquals("去支付", text(detail, R.id.tvBottomRight));
        // The middle button cancels only after the confirmation dialog is answered, and the
        // cancelled order hides its whole bottom bar.
        click(detail, R.id.tvBottomMidle);
        answer("确定取消订单？");
        assertEquals("取消完成", text(detail, R.id.tvStatus));
        assertEquals(View.GONE, detail.findViewById(R.id.llBottom).getVisibility());

        tapRow(list(main, 0), 1);
        detail = follow(main).get();
        assertEquals("等待商家接单", text(detail, R.id.tvStatus));
        assertEquals("余额支付", text(detail, R.id.tvPay));
        // The header icon opens a dialog of shop phone numbers, and picking the first one starts a
        // tel: intent with the shop's mobile number.
        click(detail, R.id.headerRightIcon);
        ListView phones = ShadowDialog.getLatestDialog().findViewById(R.id.lvPhone);
        phones.performItemClick(null, 0, 0);
        assertEquals("tel:" + paid.shop.mobile, shadowOf(detail).getNextStartedActivity().getDataString());
        assertEquals("确认收货", text(detail, R.id.tvBottomRight));
        // Confirming receipt moves the order to awaiting review, which turns the right button into
        // buy again and the middle one into review.
        click(detail, R.id.tvBottomRight);
        answer("是否确认收货？");
        assertEquals("等待评价", text(detail, R.id.tvStatus));

        assertEquals("再次购买", text(detail, R.id.tvBottomRight));
        click(detail, R.id.tvBottomRight);
        // Buying again opens the settlement screen with the order's product on it.
        Activity again = follow(detail).get();
        assertTrue(again instanceof SettlementActivity && screen(again).contains("乐事薯片"));

        assertEquals("评价", text(detail, R.id.tvBottomMidle));
        click(detail, R.id.tvBottomMidle);
        Activity evaluate = follow(detail).get();
        // Submitting with no text is refused with a toast and leaves the screen open.
        click(evaluate, R.id.headerRightText);
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        ((RatingBar) evaluate.findViewById(R.id.rbGrade)).setRating(4);
        type(evaluate, R.id.edtContent, "送货很快，薯片很脆");
        // Taking the account's upload token out of the stub store makes the first photo upload
        // fail; putting it back lets the second one go up.
        Map<String, String> tokens = store("uploadTokens");
        String token = LoginManager.getInstance(evaluate).getUploadToken(), user = tokens.remove(token);
        AdapterView<?> photos = evaluate.findViewById(R.id.horizontalListView);
        tapRow(photos, 0);
        upload(evaluate, "上传失败"); // a photo that did not go up, deleted once the next one has
        tokens.put(token, user);
        addPhoto(evaluate, R.id.horizontalListView);
        // Deleting the photo at position 0 removes the failed one, so the review carries a single
        // image, as checked at the end.
        click(photos.getChildAt(0).findViewById(R.id.ivDelete));
        click(evaluate, R.id.headerRightText);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertTrue(evaluate.isFinishing());
        assertEquals("已评价", text(detail, R.id.tvStatus));
        // After the review, the middle button becomes INVISIBLE rather than GONE, so the right
        // button keeps its place.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.tvBottomMidle).getVisibility());

        // The comment list of the reviewed product is opened directly, and the review is found by
        // its order id.
        Activity comments = Host.start(new Intent(RuntimeEnvironment.getApplication(), GoodCommentActivity.class)
                .putExtra("EXTRA_KEY_PRODUCT", "p4")).get();
        ListView lv = ((PullToRefreshBase<ListView>) comments.findViewById(R.id.lvComment)).getRefreshableView();
        Comment mine = null;
        // Items that are not Comment objects, such as header rows, are skipped. If no comment
        // matches, mine stays null and the first check below fails.
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (lv.getAdapter().getItem(i) instanceof Comment && paid.id.equals(((Comment) lv.getAdapter().getItem(i)).orderId))
                mine = (Comment) lv.getAdapter().getItem(i);
        assertEquals("送货很快，薯片很脆", mine.content);
        assertEquals(4f, mine.star, 0f);
        assertEquals(1, mine.img.size());
    }

    /** Issue 9 #6: the service conditions show once however often the screen redraws. */
    @Test
    public void serviceConditionRowsShowOnceAfterRedraws() throws Exception {
        MainActivity main = mainSignedIn().get();
        serviceOrder(address());
        click(main, R.id.tvOrder);
        tapRow(list(main, 0), 0);
        Activity detail = follow(main).get();
        // The two conditions chosen in serviceOrder give two rows. The same count after cancelling
        // shows the redraw did not add them a second time.
        assertEquals(2, ((android.view.ViewGroup) detail.findViewById(R.id.llService)).getChildCount());
        click(detail, R.id.tvBottomMidle);
        answer("确定取消订单？");
        assertEquals("取消完成", text(detail, R.id.tvStatus));
        assertEquals(2, ((android.view.ViewGroup) detail.findViewById(R.id.llService)).getChildCount());
    }

    /** The order's status picks the detail's buttons and the list row's action; a status event appends its step. */
    @Test
    public void orderStatusPicksButtonsAndStep() throws Exception {
        // Each case is status, right button text, middle button text and list row action. A null
        // right text means the bottom bar is hidden; a null middle or action text means that view
        // is not visible.
        String[][] cases = {{"todo", "去支付", "取消订单", "去支付"}, {"pay", "确认收货", "取消订单", null},
                {"accept", "确认收货", "取消订单", null}, {"delivery", "确认收货", "取消订单", null},
                {"complete", "再次购买", "评价", "再次购买"}, {"evaluate", "再次购买", null, "再次购买"},
                {"cancel", null, null, null}, {"refund", null, null, null}};
        Activity detail = null;
        for (String[] c : cases) {
            Order order = new Order();
            order.id = "o-" + c[0];
            order.type = "store";
            order.status = c[0];
            // Mutable lists are used because the screen may append steps to the order.
            order.steps = new ArrayList<>(List.of(new Step()));
            order.steps.get(0).todo = "步骤" + c[0];
            order.goods = new ArrayList<>(List.of(new Product()));
            detail = Host.start(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                    .putExtra("SP_KEY_ORDER", order)).get();
            assertEquals(c[0], "步骤" + c[0], text(detail, R.id.tvStatus));
            assertEquals(c[0], c[1] != null, detail.findViewById(R.id.llBottom).getVisibility() == View.VISIBLE);
            if (c[1] != null) {
                assertEquals(c[0], c[1], text(detail, R.id.tvBottomRight));
                View middle = detail.findViewById(R.id.tvBottomMidle);
                // A hidden middle button is compared as an empty string, so a null case and a
                // hidden view match.
                assertEquals(c[0], c[2] == null ? "" : c[2], middle.getVisibility() == View.VISIBLE ? text(detail, R.id.tvBottomMidle) : "");
            }
            // A list row is built in the detail's context and filled with the same order to check
            // its action view.
            OrderItemView row = new OrderItemView(detail);
            row.setData(order);
            View toDo = row.findViewById(R.id.tvToDo);
            assertEquals(c[0], c[3] == null ? "" : c[3], toDo.getVisibility() == View.VISIBLE ? ((android.widget.TextView) toDo).getText() : "");
        }
        // After the loop, detail is the refund case. A status event for its id with "pay" appends
        // a step and brings back the confirm-receipt button.
        EventBus.getDefault().post(new OrderStatus("o-refund", "pay"));
        assertEquals("等待商家接单", text(detail, R.id.tvStatus));
        assertEquals("确认收货", text(detail, R.id.tvBottomRight));
    }

    // ---- helpers ----

    /** A cleaning order (package k1) in its first free slot, with two conditions chosen. */
    static Order serviceOrder(String address) {
        // Asks the stub server for the service time slots of package k1.
        RequestListResult<ServiceDate> days = await(cb -> api().listOrderTime("k1", cb));
        String begin = null;
        // The first available slot, in the order the server returns days and times, becomes the
        // start time in the form "date start:00"; begin stays null when no slot is free.
        for (ServiceDate d : days.data)
            for (ServiceTime t : d.list) if (begin == null && t.isAvailable) begin = d.date + " " + t.start + ":00";
        // Map.of refuses null values, so with no free slot this throws NullPointerException before
        // anything is submitted.
        return submit(Map.of("type", "service", "packageId", "k1", "count", 1, "addressId", address, "beginTime", begin,
                "conditions", List.of(Map.of("name", "房屋面积", "options", List.of("80平米以下")),
                        Map.of("name", "是否有宠物", "options", List.of("无")))));
    }

    /** The order list of one status tab (0 all, 1 ongoing, 2 complete, 3 evaluated). */
    @SuppressWarnings("unchecked")
    static PullToRefreshBase<ListView> list(MainActivity main, int status) {
        // Each status page is a child fragment of the "Order" fragment and carries its status
        // number in the EXTRA_KEY_INT argument. The first match wins, and its view must already
        // exist.
        Fragment parent = main.getSupportFragmentManager().findFragmentByTag("Order");
        for (Fragment f : parent.getChildFragmentManager().getFragments())
            if (f.getArguments().getInt("EXTRA_KEY_INT") == status)
                return (PullToRefreshBase<ListView>) f.getView().findViewById(R.id.lvOrder);
        throw new AssertionError("no page " + status);
    }
}
