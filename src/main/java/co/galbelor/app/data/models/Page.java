/*
 * One page of items, with its own page number and the number of the next page.
 */
package co.galbelor.app.data.models;

import java.util.List;

public class Page<E> {

  public List<E> list;
  public int currentPage;
  public int nextPage;
}
