/*
 * Keeps a discount list for selection plus an id lookup; the constructor indexes the given
 * entries, then puts three fixed choices at the front of that same list.
 */
package com.selnolia.core.discount;

import java.util.HashMap;
import java.util.List;

public class DiscountCache {

    private List<Discount> discounts;
    private HashMap<Integer, Discount> map;

    public DiscountCache(List<Discount> discounts) {
        // The map is built before the fixed entries are added, so getById(0), getById(-1) or
        // getById(-2) finds one only if the input already had that id.
        buildMap(discounts);
        geraDescontosManuais(discounts);
        setDiscounts(discounts);
    }

    private void geraDescontosManuais(List<Discount> discounts) {

        Discount remover = new Discount();
        remover.setId(0);
        remover.setName("REMOVER Desconto");

        Discount manual = new Discount();
        manual.setId(-1);
        manual.setName("INFORMAR Manualmente");

        Discount promocode = new Discount();
        promocode.setId(-2);
        promocode.setName("INFORMAR Código Promocional");

        // Changes the caller's list, which must support add.
        discounts.add(0, remover);
        discounts.add(1, manual);
        discounts.add(2, promocode);

    }

    public List<Discount> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(List<Discount> discounts) {
        this.discounts = discounts;
    }

    public Discount getById(int id) {
        return this.map.get(id);
    }

    private void buildMap(List<Discount> discounts) {
        this.map = new HashMap<Integer, Discount>();
        for(Discount discount : discounts) {
            // A later discount with the same id replaces the earlier one.
            this.map.put(discount.getId(), discount);
        }
    }
}
