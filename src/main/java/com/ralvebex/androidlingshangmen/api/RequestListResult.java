/*
 * Envelope for list replies, filled by Gson: success flag, message, error, paging counts and the
 * items typed by T.
 */
package com.ralvebex.androidlingshangmen.api;

import com.ralvebex.androidlingshangmen.pojo.Message;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 请求列表的结果的Model
 */

public class RequestListResult<T> implements Serializable
{

    /**
     * Boxed, so it stays null when the reply omits it.
     */
    public Boolean       succeeded;
    public Message       message;
    public Message       error;
    public int           pagesize;
    public int           page;
    public int           totalcount;
    public ArrayList<T> data;

}
