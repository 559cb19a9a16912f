/*
 * Mutable pair of a name and an untyped value in public fields.
 */
package net.bravavik.library;

public class NameValuePair
{
    public String Name;
    public Object Value;

    public NameValuePair(String name, Object value)
    {
        this.Name = name;
        this.Value = value;
    }
}
