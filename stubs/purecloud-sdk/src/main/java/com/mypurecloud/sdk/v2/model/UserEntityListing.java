// Stand-in for the old PureCloud Java SDK (platform-client-v2), which is not served: only the members the project calls.
package com.mypurecloud.sdk.v2.model;

import java.util.ArrayList;
import java.util.List;

public class UserEntityListing {
    private List<User> entities = new ArrayList<>();
    private Integer pageCount;

    public List<User> getEntities() {
        return entities;
    }

    public Integer getPageCount() {
        return pageCount;
    }
}
