package com.zenbetra.taste;

import cn.jiajixin.nuwa.Hack;

public class XXX {

    public XXX() {
        // Reference to the Hack class
        Class<Hack> c = Hack.class;
    }

}
