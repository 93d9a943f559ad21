/*
 * Inflates view_grade_record into this LinearLayout and shows one points record: its remark as the
 * title, with null turned into an empty string, and its creation time formatted by
 * StringUtil.processTime.
 */
package com.ralvebex.androidlingshangmen.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.pojo.Fortunes;
import com.ralvebex.androidlingshangmen.util.StringUtil;

/**
 * 积分记录
 */
public class GradeRecordView extends LinearLayout {

    private Fortunes fortunes;

    private TextView tvTitle;
    private TextView tvTime;

    public GradeRecordView(Context context) {
        super(context);
        initView();
    }

    public GradeRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GradeRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_grade_record, this);

        tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        tvTime = (TextView)view.findViewById(R.id.tvTime);
    }

    public void setData(Fortunes fortunes){
        // The field is stored even for null, but a null record leaves the earlier texts on screen.
        this.fortunes = fortunes;

        if(fortunes != null){
            tvTitle.setText(StringUtil.null2EmptyString(fortunes.remark));

            // createdAt must be a decimal number string; Long.parseLong throws
            // NumberFormatException for anything else, null included.
            long longTime = Long.parseLong(fortunes.createdAt);
            String timeStr = StringUtil.processTime(longTime);
            tvTime.setText(timeStr);
        }
    }
}
