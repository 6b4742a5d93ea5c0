/*
 * Carries the list of TIM rows that IMProxy has just inserted.
 */
package com.evdarex.datacenter.event;

import com.evdarex.datacenter.db.entity.TIM;

import java.util.List;

public final class IMAddEvent extends BaseDataEvent<List<TIM>>
{
    public IMAddEvent(List<TIM> ims)
    {
        super(ims);
    }
}
