/*
 * Holds a data list of address rows, each with uid, addr_id, name, contact and address as strings.
 */
package com.velmelio.storems.domain;

import java.util.List;

public class Addressbean{

    public List<Data> data;

    public class Data
    {

        public String uid;

        public String addr_id;

        public String name;

        public String contact;

        public String address;

    }

}
