package liquibase.ext.snowflake.util;

import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Security validator for YAML input to prevent various attacks including:
 * - Billion laughs attack (nested aliases/anchors)
 * - Memory exhaustion via deeply nested structures
 * - CPU exhaustion via complex parsing
 * - Code execution via YAML constructors
 * 
 * Uses SnakeYAML LoaderOptions for built-in security controls and adds custom validation.
 */
public class YamlSecurityValidator {
    
    // Security limits
    private static final int MAX_YAML_SIZE = 10 * 1024 * 1024; // 10MB maximum YAML size
    private static final int MAX_NESTING_DEPTH = 50; // Maximum nesting depth to prevent stack overflow
    private static final int MAX_ALIASES = 50; // Maximum number of aliases to prevent billion laughs
    
    /**
     * Validate YAML string for security issues before parsing
     * @param yamlString the YAML string to validate
     * @throws IllegalArgumentException if YAML fails security validation
     */
    static public void validateYamlSecurity(String yamlString) {
        // Whitespace-only input is rejected as empty, so the loader never sees it.
        if (yamlString == null || yamlString.trim().isEmpty()) {
            throw new IllegalArgumentException("YAML string cannot be null or empty");
        }
        
        // Check size limit first
        if (yamlString.length() > MAX_YAML_SIZE) {
            // length() counts UTF-16 chars, so the check is against 10 * 1024 * 1024 = 10,485,760
            // chars, and it runs before any parsing work.
            throw new IllegalArgumentException(
                String.format("YAML exceeds maximum size limit of %d bytes", MAX_YAML_SIZE)
            );
        }
        
        // Create secure LoaderOptions with strict limits
        LoaderOptions loaderOptions = createSecureLoaderOptions();
        
        Object loadedYaml;
        try {
            // Attempt to load YAML with security options
            // This will throw exceptions if limits are exceeded
            Yaml yaml = new Yaml(new SafeConstructor(loaderOptions));
            // SafeConstructor builds only standard types such as maps, lists, strings, numbers and
            // dates, never arbitrary Java classes named by tags.
            loadedYaml = yaml.load(yamlString);
            
        } catch (YAMLException e) {
            // SnakeYAML reports exceeded loader limits and duplicate keys as YAMLException, so
            // they arrive here. This clause must precede the Exception clause, or it would be
            // unreachable and fail to compile.
            throw new IllegalArgumentException("Invalid YAML format: " + e.getMessage(), e);
        } catch (StackOverflowError e) {
            // StackOverflowError is an Error, not an Exception, so it needs its own clause. Every
            // failure leaves as IllegalArgumentException with the cause attached.
            throw new IllegalArgumentException("YAML nesting depth exceeds safe limits", e);
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to parse YAML: " + e.getMessage(), e);
        }
        
        // Additional custom validation on the parsed structure
        validateContentSecurity(loadedYaml);
    }
    
    /**
     * Create SnakeYAML LoaderOptions configured for security
     * @return secure LoaderOptions
     */
    private static LoaderOptions createSecureLoaderOptions() {
        // A new options object is built per call; validation and parseAndValidate each create
        // their own.
        LoaderOptions options = new LoaderOptions();
        
        // CRITICAL: Set code point limit to prevent memory exhaustion
        // This limits the total characters that can be processed
        options.setCodePointLimit(MAX_YAML_SIZE);
        
        // CRITICAL: Limit number of aliases to prevent billion laughs attack
        options.setMaxAliasesForCollections(MAX_ALIASES);
        
        // CRITICAL: Limit nesting depth to prevent stack overflow
        options.setNestingDepthLimit(MAX_NESTING_DEPTH);
        
        // Disable certain features that could be security risks
        options.setAllowDuplicateKeys(false);
        // Duplicate or recursive keys make load() throw instead of keeping the last value or
        // accepting a self-referencing key.
        options.setAllowRecursiveKeys(false);
        
        // Disable comment processing to reduce attack surface
        options.setProcessComments(false);
        
        return options;
    }
    
    /*
     * Validate the actual content of the parsed YAML for additional security concerns
     * @param obj the parsed YAML object
     * @throws IllegalArgumentException if content violates security rules
     */
    private static void validateContentSecurity(Object obj) {
        // null arrives for documents such as "~" or "null"; empty input never reaches here.
        if (obj == null) {
            return;
        }
        
        // Validate strings for SQL injection
        if (obj instanceof String) {
            // Only String scalars reach the SQL check; numbers, booleans and other loaded values
            // are passed over.
            ProSnowflakeStringUtil.validateNoSqlInjection((String) obj);
        }
        // Recursively validate collections (maps)
        else if (obj instanceof Map<?, ?> map) {
            map.keySet().forEach(key -> {
                // Keys are checked but not descended into, so a non-String key such as a number is
                // skipped.
                if (key instanceof String) {
                    ProSnowflakeStringUtil.validateNoSqlInjection((String) key);
                }
            });
            // Recursion depth stays within the nesting limit of 50 that the loader already
            // enforced.
            map.values().forEach(YamlSecurityValidator::validateContentSecurity);
        }
        // Recursively validate collections (lists)
        else if (obj instanceof List) {
            ((List<?>) obj).forEach(YamlSecurityValidator::validateContentSecurity);
        }
    }
    
    /**
     * Safe parsing method that validates and parses YAML in one call
     * @param yamlString the YAML string to parse
     * @return the parsed YAML object
     * @throws IllegalArgumentException if security validation fails
     */
    public static Object parseAndValidate(String yamlString) {
        // Validate before parsing
        validateYamlSecurity(yamlString);
        
        // Parse with secure options
        LoaderOptions options = createSecureLoaderOptions();
        // The input is parsed a second time here and the object from validation is discarded, so
        // the caller gets a fresh graph built with identical options.
        Yaml yaml = new Yaml(new SafeConstructor(options));
        return yaml.load(yamlString);
    }
}
