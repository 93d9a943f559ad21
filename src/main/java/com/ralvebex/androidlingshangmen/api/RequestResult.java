/*
 * Envelope for single-object replies: a success flag, message, error and a payload typed by T.
 */
package com.ralvebex.androidlingshangmen.api;

import com.ralvebex.androidlingshangmen.pojo.Message;

import java.io.Serializable;

public class RequestResult<T> implements Serializable
{
    public Boolean succeeded;
    public Message message;
    public Message error;
    public T data;
}
