package com.zenbetra.taste;

import cn.jiajixin.nuwa.Hack;

public class HackReference {

    public HackReference() {
        // Reference to the Hack class
        Class<Hack> c = Hack.class;
    }

}
