/*
 * Shows the search screen with a history of past keywords kept by KeywordDao. When the user
 * presses search or Enter, a non-blank keyword is saved and SearchNextActivity opens with it.
 * Tapping a saved keyword searches with it again without saving it a second time. reset reloads
 * the history on every onResume and after the history is cleared, and it shows the clear footer
 * only while the history has entries.
 */
package com.ralvebex.androidlingshangmen.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.adapter.KeywordAdapter;
import com.ralvebex.androidlingshangmen.component.SearchHeaderView;
import com.ralvebex.androidlingshangmen.dao.KeywordDao;
import com.ralvebex.androidlingshangmen.util.ToastUtil;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {

    private ImageView ivBack;
    private RelativeLayout relShopCart;
    private EditText edtKeyword;
    private ListView lvKeyword;
    private SearchHeaderView headerView;

    private KeywordAdapter keywordAdapter;
    private ArrayList<String> keywords;
    private View footView;
    private KeywordDao keywordDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Inflated once; reset adds it to the list or removes it as the history changes.
        footView = getLayoutInflater().inflate(R.layout.view_search_foot, null);

        findView();
        setUp();
        registerListener();
    }

    private void findView() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        relShopCart = (RelativeLayout) findViewById(R.id.relShopCart);
        edtKeyword = (EditText) findViewById(R.id.edtKeyword);
        lvKeyword = (ListView) findViewById(R.id.lvKeyword);
    }

    private void setUp(){
        isShowHeader(false);
        // The cart entry from the shared layout is not used on this screen.
        relShopCart.setVisibility(View.GONE);
        headerView = new SearchHeaderView(this);
        lvKeyword.addHeaderView(headerView);

        keywordDao = KeywordDao.getInstance(this);
    }

    private void registerListener(){
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter comes here on key down and again on key up; only the down
                // searches.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                boolean handled = false;
                // IME_NULL is what a hardware Enter sends and IME_ACTION_SEARCH is the soft
                // keyboard's search key. A blank or whitespace-only keyword only shows a toast and
                // returns false.
                if ((actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_SEARCH)){

                    String keyword = edtKeyword.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)){
                        ToastUtil.show(SearchActivity.this, "请输入商品或商家名称");
                    }else{
                        // Saved before leaving, so the onResume reset shows it in the history when
                        // the user comes back.
                        keywordDao.insert(keyword);
                        handled = true;
                        search(keyword);
                    }
                }
                return handled;
            }
        });

        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored history, then reset empties the list and removes this footer.
                keywordDao.clear();
                reset();
            }
        });

        lvKeyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads through parent's adapter, not keywordAdapter, because with a header
                    // attached the ListView wraps the adapter and the positions include the header
                    // row.
                    String keyword = (String) parent.getAdapter().getItem(position);
                    edtKeyword.setText(keyword);
                    search(keyword);
            }
        });
    }

    /**
     * Passes the keyword to SearchNextActivity under the "SearchKeyWord" extra.
     */
    public void search(String keyword){

        Intent intent = new Intent();
        intent.putExtra("SearchKeyWord",keyword);
        intent.setClass(this,SearchNextActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes back, so keywords saved before leaving appear in the
        // list.
        reset();
    }

    private void reset(){
        keywords = keywordDao.getKeyword();
        if (keywords.size() > 0){
            // Checking the footer count stops footView from being added twice or removed when it
            // is not there.
            if (lvKeyword.getFooterViewsCount() == 0){
                lvKeyword.addFooterView(footView);
            }
        }else{
            if (lvKeyword.getFooterViewsCount() > 0){
                lvKeyword.removeFooterView(footView);
            }
        }

        // A new adapter is built over the freshly loaded list each time instead of updating the
        // old one.
        keywordAdapter = new KeywordAdapter(this, R.layout.view_item_keyword, keywords);
        lvKeyword.setAdapter(keywordAdapter);
        keywordAdapter.notifyDataSetChanged();

    }

}
