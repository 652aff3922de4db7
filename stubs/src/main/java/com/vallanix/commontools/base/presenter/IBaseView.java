package com.vallanix.commontools.base.presenter;

/**
 * Stand-in for the outside commontools view base type: a marker for views that take a presenter P.
 */
public interface IBaseView<P> {
}
