/*
 * Builds a fixed menu of twelve categories. Each pairs a localized label from string resources
 * with an SQL-style condition text that starts with AND and tests wp_terms.name. Every call
 * returns a new list with the same order.
 */
package com.peltetia.model;

import android.content.Context;

import com.peltetia.R;

import java.util.ArrayList;

public class Categories {
    /**
     * getAll overwrites this with the context passed in, so it holds the most recent caller's
     * context after the call returns.
     */
    public static Context ctx;

    public static ArrayList<Category> getAll(Context ct) {
        ctx = ct;
        ArrayList<Category> array = new ArrayList<Category>();

        // Entries that accept several term names join them with OR inside parentheses, so the
        // whole group acts as one clause after the leading AND. Entries with a single name need no
        // parentheses.
        array.add(new Category(ctx.getString(R.string.engracadas), "AND (wp_terms.name = 'Engraçadas' OR  wp_terms.name = 'engraçadas')"));
        array.add(new Category(ctx.getString(R.string.status), "AND  wp_terms.name = 'Status'"));
        array.add(new Category(ctx.getString(R.string.bomdia), "AND  wp_terms.name = 'Bom dia'"));
        array.add(new Category(ctx.getString(R.string.boatarde), "AND  wp_terms.name = 'Boa Tarde'"));
        array.add(new Category(ctx.getString(R.string.boanoite), "AND  wp_terms.name = 'Boa noite'"));
        array.add(new Category(ctx.getString(R.string.amor), "AND  (wp_terms.name = 'de Amor' OR  wp_terms.name = 'Românticas' OR  wp_terms.name = 'Eu te amo' OR  wp_terms.name = 'de Amor')"));
        array.add(new Category(ctx.getString(R.string.amizade), "AND  (wp_terms.name = 'de Amizade' OR  wp_terms.name = 'Frases de Amizade')"));
        array.add(new Category(ctx.getString(R.string.reflexao), "AND  (wp_terms.name = 'de Reflexão' OR  wp_terms.name = 'de Motivação')"));
        array.add(new Category(ctx.getString(R.string.aniversario), "AND  (wp_terms.name = 'Feliz aniversário' OR  wp_terms.name = 'Frases de aniversário')"));

        array.add(new Category(ctx.getString(R.string.frases), "AND  wp_terms.name = 'frases'"));
        array.add(new Category(ctx.getString(R.string.dias), "AND  (wp_terms.name = 'Segunda-feira' OR  wp_terms.name = 'Sexta-feira')"));
        array.add(new Category(ctx.getString(R.string.gospel), "AND  wp_terms.name = 'de Deus'"));

        return array;
    }
}
