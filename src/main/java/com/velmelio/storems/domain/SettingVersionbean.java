/*
 * Holds one data object with version, os, id, url and force, all kept as strings.
 */
package com.velmelio.storems.domain;

public class SettingVersionbean{

    public Data data;

    public class Data
    {

        public String version;

        public String os;

        public String id;

        public String url;

        public String force;

    }

}
