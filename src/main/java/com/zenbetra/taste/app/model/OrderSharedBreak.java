/*
 * Models an order discount taken as less cash paid: an availability status and a list of break
 * tiers, each a total-price limit with a percentage. A non-empty list is sorted by ascending limit
 * on first read. The discount for a total is taken from the first tier whose limit that total does
 * not exceed.
 */
package com.zenbetra.taste.app.model;

import com.zenbetra.taste.util.CommonMethod;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 订单类别的折扣（以少支付现金的形式）信息
 */
public class OrderSharedBreak
{
    private int status;         //分成状态值（0：不可用；1：可用）
    private List<BreaksEntity> breaks;       //分成获取范围
    /**
     * Set after the one-time sort; a null or empty list leaves it false, so a list that later
     * becomes non-empty is still sorted.
     */
    boolean order =false;

    public boolean isAvailable()
    {
        return status == 1;
    }

    public List<BreaksEntity> getBreaks()
    {
        if (breaks != null && !breaks.isEmpty() && !order)
        {
            Collections.sort(breaks);
            order = true;
        }
        return breaks;
    }

    public float getShareBreakPrice(float totalPrice)
    {
        float price = 0;
        List<BreaksEntity> breaks = getBreaks();
        if (breaks != null && !breaks.isEmpty())
        {
            for (Iterator iterator = breaks.iterator(); iterator.hasNext(); )
            {
                BreaksEntity breaksEntity = (BreaksEntity) iterator.next();
                // With tiers 200 at 3% and 1000 at 8%, a total of 150 matches the 200 tier and
                // gives 4.50 if the helper multiplies (150 × 0.03), rounded half-up to two places.
                // A total above 1000 finds no tier and returns 0.
                if (totalPrice <= breaksEntity.getLimit())
                {
                    price = new BigDecimal(CommonMethod.bigDecimal_m_multiply_n(String.valueOf(totalPrice),
                            String.valueOf(breaksEntity.getBreak()))).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                }
            }
        }
        return price;
    }

    public static class BreaksEntity implements Comparable<BreaksEntity>
    {
        private float limit;             //购物车总额
        private float breakPercent;         //分成百分比

        public float getLimit()
        {
            return limit;
        }

        public float getBreak()
        {
            // Percentage to rate: 8 becomes 0.08.
            return breakPercent / 100f;
        }

        @Override
        public int compareTo(BreaksEntity another)
        {
            // Only the sign of the limit difference is returned, so a fractional difference such
            // as 0.5 still orders the tiers instead of collapsing to 0 through an int cast.
            float result = this.limit - another.getLimit();
            return result > 0 ? 1 : (result < 0 ? -1 : 0);
        }
    }
}
