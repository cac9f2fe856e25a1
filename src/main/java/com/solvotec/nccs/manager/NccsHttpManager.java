/*
 * Base type for HTTP managers, each supplying the Context it works with.
 */
package com.solvotec.nccs.manager;

import android.content.Context;

public abstract class NccsHttpManager {
    public abstract Context getContext();
}
