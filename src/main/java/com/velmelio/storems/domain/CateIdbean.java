/*
 * Holds one data object with cate_id, cate_name and spe strings.
 */
package com.velmelio.storems.domain;

public class CateIdbean
{

    public Data data;

    public class Data
    {

        public String cate_id;

        public String cate_name;

        public String spe;

    }

}
