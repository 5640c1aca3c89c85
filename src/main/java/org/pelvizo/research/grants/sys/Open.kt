package org.pelvizo.research.grants.sys

/**
 * Makes the annotated class and its members open; the build names it as an all-open annotation of
 * the Kotlin compiler.
 */
@Target(AnnotationTarget.CLASS)
annotation class Open
