/*
 * Empty open base class; onSuccess delivers responses as this type for callers to downcast.
 */
package com.edu.samaj.networking

open class SuperCastClass
