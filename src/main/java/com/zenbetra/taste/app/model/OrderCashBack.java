/*
 * Models a cash-back offer for an order: an availability status and a list of tiers, each with a
 * total-price limit and a percentage. The tier list is sorted by ascending limit the first time it
 * is read. The rebate for a total comes from the first tier whose limit that total does not
 * exceed.
 */
package com.zenbetra.taste.app.model;

import com.zenbetra.taste.util.CommonMethod;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class OrderCashBack
{
    private int status;         //返利状态值（0：不可用；1：可用）
    private List<CashBacksEntity> cashBacks;       //返利获取范围
    /**
     * Records that the list has been sorted, so later reads skip the sort; items added afterwards
     * are not re-sorted.
     */
    boolean order =false;

    public boolean isAvailable()
    {
        return status == 1;
    }

    public List<CashBacksEntity> getCashBacks()
    {
        if (cashBacks != null && !order)
        {
            Collections.sort(cashBacks);
            order = true;
        }
        return cashBacks;
    }

    public float getCashBackPrice(float totalPrice)
    {
        float price = 0;
        List<CashBacksEntity> cashBacks = getCashBacks();
        if (cashBacks != null && !cashBacks.isEmpty())
        {
            for (Iterator iterator = cashBacks.iterator(); iterator.hasNext(); )
            {
                CashBacksEntity cashBacksEntity = (CashBacksEntity) iterator.next();
                // Tiers run in ascending limit order, so the first match is the smallest limit at
                // or above the total, and a total above every limit yields 0. With tiers 100 at 5%
                // and 500 at 10%, a total of 250 skips 100 and matches 500; if the helper
                // multiplies, the result is 25.00, rounded half-up to two decimals.
                if (totalPrice <= cashBacksEntity.getLimit())
                {
                    price = new BigDecimal(CommonMethod.bigDecimal_m_multiply_n(String.valueOf(totalPrice),
                            String.valueOf(cashBacksEntity.getBack()))).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                }
            }
        }
        return price;
    }



    public static class CashBacksEntity implements Comparable<CashBacksEntity>
    {
        private float limit;             //购物车总额
        private float backPercent;         //返利百分比


        public float getLimit()
        {
            return limit;
        }

        public float getBack()
        {
            // Turns a percentage into a rate; 5 becomes 0.05.
            return backPercent / 100f;
        }

        @Override
        public int compareTo(CashBacksEntity another)
        {
            // Orders tiers by limit; equal limits compare as 0 and keep their relative order,
            // since Collections.sort is stable.
            float result = this.limit - another.getLimit();
            return result > 0 ? 1 : (result < 0 ? -1 : 0);
        }
    }
}
