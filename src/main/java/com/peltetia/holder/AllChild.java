/*
 * Keeps one shared list of Child entries, filled on first use, and looks entries up in it by
 * visible name. When getAllChilds finds the list empty, it appends eighteen fixed entries. Later
 * calls return that same Vector object, so a change made by any caller is seen by all.
 * getChildByRealname reads through getAllChilds, so the defaults are loaded before any search.
 */
package com.peltetia.holder;

import com.peltetia.model.Child;

import java.util.Iterator;
import java.util.Vector;

public class AllChild {

    private static Vector<Child> allChilds = new Vector<Child>();

    public static Vector<Child> getAllChilds() {

        // The fill runs whenever the list is empty. A list that was emptied, or replaced by an
        // empty Vector, gets the defaults again, appended into whatever Vector is current at that
        // moment.
        if(allChilds.isEmpty()){

            allChilds.addElement(new Child("1", "Imagens para Whatsapp", "imagens", "whatsapp"));
            allChilds.addElement(new Child("2", "Imagens Engraçadas", "engracadas", "imagens-whatsapp"));
            allChilds.addElement(new Child("3", "Imagens de Amor", "de-amor", "imagens-whatsapp"));
            allChilds.addElement(new Child("4", "Imagens de Bom dia", "bom-dia", "imagens-whatsapp"));
            allChilds.addElement(new Child("5", "Imagens de Boa Noite", "boa-noite", "imagens-whatsapp"));
            allChilds.addElement(new Child("6", "Imagens de Amizade", "de-amizade", "imagens-whatsapp"));
            allChilds.addElement(new Child("7", "Imagens de Segunda-feira", "segunda-feira", "imagens-whatsapp"));
            allChilds.addElement(new Child("8", "Imagens de Sexta-feira", "sexta-feira", "imagens-whatsapp"));
            allChilds.addElement(new Child("9", "Imagens Bonitas", "bonitas", "imagens-whatsapp"));
            allChilds.addElement(new Child("10", "Imagens de Reflexão", "de-reflexao", "imagens-whatsapp"));
            allChilds.addElement(new Child("11", "Imagens de Motivação", "de-motivacao", "imagens-whatsapp"));

            allChilds.addElement(new Child("15", "Status para Whatsapp", "status", "whatsapp"));

            allChilds.addElement(new Child("16", "Status Criativos", "criativos", "status-whatsapp"));
            allChilds.addElement(new Child("17", "Status de Amor", "de-amor-s", "status-whatsapp"));
            allChilds.addElement(new Child("18", "Status engraçados", "engracados-s", "status-whatsapp"));

            allChilds.addElement(new Child("19", "Frases para Whatsapp", "frases", "whatsapp"));

            allChilds.addElement(new Child("20", "Frases de Indiretas", "indiretas", "frases-whatsapp"));
            allChilds.addElement(new Child("21", "Frases irônicas", "ironicas", "frases-whatsapp"));

        }
        return allChilds;

    }

    /**
     * Stores the given Vector by reference. It must not be null, because getAllChilds calls
     * isEmpty on it.
     */
    public static void setAllChilds(Vector<Child> allChilds) {

        AllChild.allChilds = allChilds;
    }

    /**
     * Scans in order and returns the first entry whose visible name equals name, ignoring case.
     * Returns null when nothing matches, including when name is null, since equalsIgnoreCase(null)
     * is false.
     */
    public static Child getChildByRealname(String name){

        Iterator<Child> iterator = getAllChilds().iterator();
        while (iterator.hasNext()) {
            Child c = iterator.next();
            if(c.getVisibleName().equalsIgnoreCase(name)){
                return c;
            }
        }
        return null;
    }
}
