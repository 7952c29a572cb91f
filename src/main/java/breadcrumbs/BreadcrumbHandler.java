package breadcrumbs;

/**
 * Receives breadcrumb strings.
 */
public interface BreadcrumbHandler {
  void handleBreadcrumb(String breadcrumb);
}
