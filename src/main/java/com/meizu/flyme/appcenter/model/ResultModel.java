package com.meizu.flyme.appcenter.model;

/**
 * Envelope of every store API answer: code 200 means success and value holds the data; any other
 * code is an error that message describes.
 */
public class ResultModel<T> {
    public int code;
    public String message;
    public T value;
}
