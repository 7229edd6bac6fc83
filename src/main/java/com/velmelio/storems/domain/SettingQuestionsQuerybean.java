/*
 * Holds a data list of entries, each with id, title and message strings.
 */
package com.velmelio.storems.domain;

import java.util.List;

public class SettingQuestionsQuerybean{

    public List<Data> data;

    public class Data
    {

        public String id;

        public String title;

        public String message;

    }

}
