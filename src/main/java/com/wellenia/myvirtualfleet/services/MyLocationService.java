/*
 * Declares a public class with no fields or methods of its own.
 */
package com.wellenia.myvirtualfleet.services;

public class MyLocationService {
}
