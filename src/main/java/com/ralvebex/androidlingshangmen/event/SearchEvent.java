package com.ralvebex.androidlingshangmen.event;

/**
 * 收藏页面空数据去搜索
 */
public class SearchEvent {
}
