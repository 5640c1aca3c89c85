/*
 * Starts the Spring Boot application with caching enabled, passing the command-line arguments
 * through to Spring.
 */
package org.pelvizo.research.grants

import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.boot.runApplication
import org.springframework.cache.annotation.EnableCaching

@SpringBootApplication
@EnableCaching
class GrantsApplication

fun main(args: Array<String>) {
    runApplication<GrantsApplication>(*args)
}
