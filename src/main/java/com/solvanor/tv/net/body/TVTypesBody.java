/*
 * Gson target for the categories reply; status stays 0 and types stays null when the JSON lacks
 * them.
 */
package com.solvanor.tv.net.body;

import com.solvanor.tv.bean.TypesBean;

import java.util.List;

/** Reply to the categories request; status 1 means success. */
public class TVTypesBody {
    private int status;
    private List<TypesBean> types;

    public int getStatus() {
        return status;
    }

    public List<TypesBean> getTypes() {
        return types;
    }
}
