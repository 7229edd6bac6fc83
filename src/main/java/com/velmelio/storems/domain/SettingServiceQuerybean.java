/*
 * Holds a data list of entries, each with id, title and mobile strings.
 */
package com.velmelio.storems.domain;

import java.util.List;

public class SettingServiceQuerybean{

    public List<Data> data;

    public class Data
    {

        public String id;

        public String mobile;

        public String title;

    }

}
