/*
 * Enums that turn page and event kinds into the string codes used in stat fields: PageType gives
 * numeric text such as "1", and EventType gives labels such as "view" or "click".
 */
package com.tencent.ysdk.shell.module.stat;

public class StatConstants
{
    public enum PageType
    {
        PopWindow(1),
        FloatWindow(2);
        private int value;

        PageType(int value)
        {
            this.value = value;
        }

        /**
         * Returns the code as decimal text, for example FloatWindow gives "2".
         */
        public String val()
        {
            return String.valueOf(this.value);
        }
    }

    public enum EventType
    {
        Default("default"),
        Show("view"),
        Click("click"),
        Media("media");

        private String value;

        EventType(String value)
        {
            this.value = value;
        }

        public String val()
        {
            return String.valueOf(this.value);
        }
    }
}
