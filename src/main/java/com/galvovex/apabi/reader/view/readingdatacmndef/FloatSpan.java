/*
 * Float span test: the int check truncates the bounds and includes both ends, while the float
 * check excludes both.
 */
package com.galvovex.apabi.reader.view.readingdatacmndef;

public class FloatSpan
{
    public boolean contains(int n)
    {
        return (int)from <= n && n <= (int)to;
    }

    public boolean contains(float n)
    {
        return from < n && n < to;
    }
    
    public float from;
    public float to;
}
