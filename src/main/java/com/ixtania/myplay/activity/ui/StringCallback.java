/*
 * Callback that passes one string result to its implementer.
 */
package com.ixtania.myplay.activity.ui;

public interface StringCallback
{
    public void onResult(String string);
}
