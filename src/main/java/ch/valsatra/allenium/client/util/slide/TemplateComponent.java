/*
 * Plain public-field record whose table field can nest further TemplateComponent records.
 */
package ch.valsatra.allenium.client.util.slide;

public class TemplateComponent
{
    public String id;

    public String identifier;

    public String name;

    public int type;

    public String value;

    public TemplateComponent[] table;
}
