/* Stand-in for the recyclerview fast scroller (com.futuremind.recyclerfastscroll, not served by the registries here). */
package com.futuremind.recyclerviewfastscroll;

/** An adapter that names the section of a position, for the scroller's bubble. */
public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
