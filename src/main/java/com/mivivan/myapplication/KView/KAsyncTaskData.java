/*
 * Pairs a download's source URL with its destination file path.
 */
package com.mivivan.myapplication.KView;

public class KAsyncTaskData {
    public String m_url;
    public String m_path;
}
